// Stand-in for AMap's com.amap.api.maps.AMap: no renderer; keeps the camera, markers, polylines and listeners.
// Camera moves take effect at once and fire onCameraChange then onCameraChangeFinish. With isMyLocationEnabled the
// device fix (LocationManager's GPS last known location, and its later updates) is reported to the
// OnMyLocationChangeListener as an Inner_3dMap_location, reverse-geocoded against the stand-in place data.
package com.amap.api.maps

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.autonavi.amap.mapcore.Inner_3dMap_location

class AMap internal constructor(context: Context) {
    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition?)
        fun onCameraChangeFinish(cameraPosition: CameraPosition?)
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location)
    }

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private val markers = arrayListOf<Marker>()
    private val polylines = arrayListOf<Polyline>()
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var myLocationChangeListener: OnMyLocationChangeListener? = null
    private val locationUpdates = LocationListener { report(it) }

    /** Starts where AMap starts, over Beijing. */
    var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
        private set

    val uiSettings = UiSettings()

    /**
     * Gives every added marker, whatever the camera shows, where AMap gives only those in the
     * visible screen area.
     */
    val mapScreenMarkers: List<Marker> get() = ArrayList(markers)

    var isMyLocationEnabled = false
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                handler.post { locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { report(it) } }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationUpdates, Looper.getMainLooper())
            } else {
                locationManager.removeUpdates(locationUpdates)
            }
        }

    private fun report(fix: Location) {
        if (isMyLocationEnabled) myLocationChangeListener?.onMyLocationChange(Inner_3dMap_location(fix))
    }

    /**
     * Ignores the style, where AMap uses it to draw the location marker.
     */
    fun setMyLocationStyle(style: MyLocationStyle) {}

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener) {
        myLocationChangeListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition)
        cameraChangeListener?.onCameraChange(cameraPosition)
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
    }

    /** No animation here: the same as moveCamera. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions) = Marker(markers, options).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions) = Polyline(polylines, options).also { polylines.add(it) }
}
