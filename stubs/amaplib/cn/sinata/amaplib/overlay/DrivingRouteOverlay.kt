// Stand-in for the route overlay of the maker's map helper library (written from the app's calls): draws a drive
// route on the stand-in AMap as a line from start to end with a marker at each end.
package cn.sinata.amaplib.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import kotlin.math.max
import kotlin.math.min

class DrivingRouteOverlay(
    context: Context?, private val aMap: AMap, path: DrivePath, start: LatLonPoint, end: LatLonPoint
) {
    private val startLatLng = LatLng(start.latitude, start.longitude)
    private val endLatLng = LatLng(end.latitude, end.longitude)
    private var polyline: Polyline? = null
    private val markers = arrayListOf<Marker>()

    /** The stand-in route has no nodes in between. */
    fun setNodeIconVisibility(visible: Boolean) {}

    fun addToMap(color: Int) {
        polyline = aMap.addPolyline(PolylineOptions().add(startLatLng, endLatLng).color(color))
        markers.add(aMap.addMarker(MarkerOptions().position(startLatLng)))
        markers.add(aMap.addMarker(MarkerOptions().position(endLatLng)))
    }

    fun removeFromMap() {
        polyline?.remove()
        markers.forEach { it.remove() }
        markers.clear()
    }

    /** Moves the camera onto the route; the paddings are in pixels. */
    fun zoomToSpan(left: Int, top: Int, right: Int, bottom: Int) {
        val bounds = LatLngBounds(
            LatLng(min(startLatLng.latitude, endLatLng.latitude), min(startLatLng.longitude, endLatLng.longitude)),
            LatLng(max(startLatLng.latitude, endLatLng.latitude), max(startLatLng.longitude, endLatLng.longitude))
        )
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, left, right, top, bottom))
    }
}
