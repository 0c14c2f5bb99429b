// Stand-in for AMap's com.amap.api.maps.model.Marker: a marker kept by the stand-in map until removed.
package com.amap.api.maps.model

class Marker internal constructor(private val markers: MutableList<Marker>, val options: MarkerOptions) {
    val position get() = options.position

    fun remove() {
        markers.remove(this)
    }
}
