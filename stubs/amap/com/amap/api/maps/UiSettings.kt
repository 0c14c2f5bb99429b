// Stand-in for AMap's com.amap.api.maps.UiSettings: the switches are only kept.
package com.amap.api.maps

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomInByScreenCenter = false
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
}
