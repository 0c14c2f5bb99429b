// Stand-in for AMap's com.amap.api.location.AMapLocationClient: each startLocation() delivers one fix on the main
// looper. The fix is the device's (LocationManager's GPS last known location), reverse-geocoded against the
// stand-in place data (com.amap.api.services.core.Places); without a device fix errorCode is 12.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.Places

class AMapLocationClient(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private val deliver = Runnable { listener?.onLocationChanged(locate()) }

    /** One fix per startLocation() in any mode, so the options change nothing here. */
    fun setLocationOption(option: AMapLocationClientOption) {}

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        handler.post(deliver)
    }

    fun onDestroy() {
        handler.removeCallbacks(deliver)
        listener = null
    }

    private fun locate(): AMapLocation {
        // Without location permission getLastKnownLocation throws SecurityException here, where
        // AMap's client reports the failure through the location's error code.
        val fix = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: return AMapLocation(Location(LocationManager.GPS_PROVIDER)).apply { errorCode = 12 }
        return AMapLocation(fix).apply {
            Places.near(latitude, longitude)?.let {
                adCode = it.adcode
                city = it.city
                province = it.province
                district = it.district
            }
        }
    }
}
