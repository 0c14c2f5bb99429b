// Stand-in for AMap's com.amap.api.maps.CameraUpdate: turns the current camera position into the new one.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val move: (CameraPosition) -> CameraPosition)
