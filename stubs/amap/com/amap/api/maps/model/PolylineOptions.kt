// Stand-in for AMap's com.amap.api.maps.model.PolylineOptions.
package com.amap.api.maps.model

class PolylineOptions {
    val points = arrayListOf<LatLng>()

    fun add(vararg latLngs: LatLng) = apply { points.addAll(latLngs) }

    /**
     * Ignores the colour, where AMap keeps it for drawing the line.
     */
    fun color(color: Int) = this
}
