// Stand-in for AMap's com.amap.api.maps.model.PolylineOptions.
package com.amap.api.maps.model

class PolylineOptions {
    val points = arrayListOf<LatLng>()
    var color = 0
        private set

    fun add(vararg latLngs: LatLng) = apply { points.addAll(latLngs) }

    fun color(color: Int) = apply { this.color = color }
}
