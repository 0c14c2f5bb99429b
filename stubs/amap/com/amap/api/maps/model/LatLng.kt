// Stand-in for AMap's com.amap.api.maps.model.LatLng.
package com.amap.api.maps.model

/**
 * Keeps the values as given, where AMap's LatLng by default clamps latitude to -90..90 and wraps
 * longitude into -180..180.
 */
class LatLng(val latitude: Double, val longitude: Double)
