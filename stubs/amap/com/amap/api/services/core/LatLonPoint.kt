// Replacement for AMap's com.amap.api.services.core.LatLonPoint.
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)
