// Stand-in for AMap's com.amap.api.maps.model.LatLngBounds.
package com.amap.api.maps.model

class LatLngBounds(val southwest: LatLng, val northeast: LatLng)
