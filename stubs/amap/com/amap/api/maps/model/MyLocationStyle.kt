// Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle: nothing is drawn, so the style is not kept.
package com.amap.api.maps.model

class MyLocationStyle {
    fun strokeColor(color: Int) = this

    fun strokeWidth(width: Float) = this

    fun radiusFillColor(color: Int) = this

    fun interval(interval: Long) = this

    fun anchor(u: Float, v: Float) = this

    fun myLocationType(type: Int) = this

    fun myLocationIcon(icon: BitmapDescriptor) = this
}
