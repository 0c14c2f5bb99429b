// Stand-in for AMap's com.amap.api.maps.model.Polyline: a line kept by the stand-in map until removed.
package com.amap.api.maps.model

class Polyline internal constructor(private val polylines: MutableList<Polyline>, val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points

    fun remove() {
        polylines.remove(this)
    }
}
