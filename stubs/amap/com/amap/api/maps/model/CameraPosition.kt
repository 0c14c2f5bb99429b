// Stand-in for AMap's com.amap.api.maps.model.CameraPosition: the map centre and zoom.
package com.amap.api.maps.model

/**
 * Only target and zoom, where AMap's CameraPosition also has tilt and bearing.
 */
class CameraPosition(val target: LatLng, val zoom: Float)
