// Replacement for AMap's com.amap.api.services.route result classes: a drive route is one DrivePath with the
// straight-line distance (metres) and a duration (seconds); the bus, ride and walk results are never made here.
package com.amap.api.services.route

import com.amap.api.services.core.LatLonPoint

class DriveRouteResult(val startPos: LatLonPoint, val targetPos: LatLonPoint, val paths: List<DrivePath>)

class DrivePath(val distance: Float, val duration: Long)

class BusRouteResult

class RideRouteResult

class WalkRouteResult
