// Replacement for AMap's com.amap.api.services.route.RouteSearch: a drive route is the straight line between the
// points, its duration at an average 30 km/h; it is delivered later on the main looper with code 1000 (success).
package com.amap.api.services.route

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class RouteSearch(context: Context) {
    interface OnRouteSearchListener {
        fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int)
        fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int)
        fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int)
        fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int)
    }

    class FromAndTo(internal val from: LatLonPoint, internal val to: LatLonPoint)

    /**
     * Only fromAndTo is kept; the mode, waypoints, avoid areas and avoid road are dropped, where
     * AMap plans the route with them.
     */
    class DriveRouteQuery(
        internal val fromAndTo: FromAndTo, mode: Int, passedByPoints: List<LatLonPoint>?,
        avoidPolygons: List<List<LatLonPoint>>?, avoidRoad: String
    )

    companion object {
        const val DRIVING_SINGLE_DEFAULT = 0
    }

    private var listener: OnRouteSearchListener? = null

    fun setRouteSearchListener(listener: OnRouteSearchListener) {
        this.listener = listener
    }

    fun calculateDriveRouteAsyn(query: DriveRouteQuery) {
        val from = query.fromAndTo.from
        val to = query.fromAndTo.to
        val distance = Places.distance(from.latitude, from.longitude, to.latitude, to.longitude).toFloat()
        val result = DriveRouteResult(from, to, listOf(DrivePath(distance, (distance / (30 / 3.6)).toLong())))
        Handler(Looper.getMainLooper()).post { listener?.onDriveRouteSearched(result, 1000) }
    }
}
