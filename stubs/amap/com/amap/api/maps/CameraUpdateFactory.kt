// Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.max

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /**
     * Centres on the bounds, at a zoom where the larger span is about one screen (no view size here, so the
     * padding changes nothing).
     */
    fun newLatLngBoundsRect(bounds: LatLngBounds, paddingLeft: Int, paddingRight: Int, paddingTop: Int, paddingBottom: Int) =
        CameraUpdate {
            val sw = bounds.southwest
            val ne = bounds.northeast
            val span = max(ne.latitude - sw.latitude, ne.longitude - sw.longitude)
            val zoom = (ln(360.0 / max(span, 1e-5)) / ln(2.0)).toFloat().coerceIn(3f, 19f)
            CameraPosition(LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), zoom)
        }
}
