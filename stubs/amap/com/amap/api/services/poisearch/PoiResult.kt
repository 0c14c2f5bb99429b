// Replacement for AMap's com.amap.api.services.poisearch.PoiResult.
package com.amap.api.services.poisearch

import com.amap.api.services.core.PoiItem

class PoiResult(val pois: ArrayList<PoiItem>)
