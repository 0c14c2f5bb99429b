// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model

import android.view.View

object BitmapDescriptorFactory {
    /**
     * Ignores resId and keeps no image, where AMap decodes the resource into a bitmap.
     */
    fun fromResource(resId: Int) = BitmapDescriptor(null)

    fun fromView(view: View) = BitmapDescriptor(view)
}
