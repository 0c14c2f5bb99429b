// Replacement for AMap's com.amap.api.services.core.PoiItem: a place from the stand-in place data; distance in
// metres from the search centre (0 without a bound).
package com.amap.api.services.core

class PoiItem(val title: String, val distance: Int)
