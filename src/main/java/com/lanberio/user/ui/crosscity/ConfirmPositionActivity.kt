/*
 * Shows the chosen point on a map together with the site's anchors and asks the server whether the
 * point lies inside the site, returning the launching intent unchanged when it does. The point,
 * site id, code, name and address arrive as extras and are read lazily. The anchors arrive either
 * as an extra or, when that is absent or empty, from queryLocation. The map view's onCreate,
 * onResume, onPause and onDestroy are forwarded from the matching activity callbacks.
 */
package com.lanberio.user.ui.crosscity

import android.app.Activity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Anchor
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_confirm_position.*

//站点式上下车：在地图上确认所选地点（显示站点的锚点），并检查它是否在站点范围内
class ConfirmPositionActivity : TransparentStatusBarActivity() {

    private val lat by lazy { intent.getDoubleExtra("lat", 0.0) }
    private val lon by lazy { intent.getDoubleExtra("lon", 0.0) }
    private val siteId by lazy { intent.getIntExtra("siteId", 0) }
    private val code by lazy { intent.getStringExtra("code") ?: "" }
    private val mMapView by lazy { findViewById<TextureMapView>(R.id.mapView) }
    private val aMap by lazy { mMapView.map }

    override fun setContentView(): Int = R.layout.activity_confirm_position

    override fun initView() {
        setTitle("确认位置")
        // The map view gets no saved state; its other lifecycle calls follow in onResume, onPause
        // and onDestroy.
        mMapView.onCreate(null)
        tv_name.text = intent.getStringExtra("name")
        tv_address.text = intent.getStringExtra("address")
        aMap.addMarker(MarkerOptions().position(LatLng(lat, lon))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)))
        // Zoom 15 centres the camera on the chosen point; the anchors are only drawn, not framed.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f))
        // The caller may hand over the site's anchors; otherwise they are asked for.
        val anchors = intent.getParcelableArrayListExtra<Anchor>("data")
        if (anchors.isNullOrEmpty())
            HttpManager.queryLocation(siteId).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<ArrayList<Anchor>>(this) {
                        override fun onSuccess(msg: String?, data: ArrayList<Anchor>?) {
                            // A null list draws no anchors.
                            showAnchors(data ?: arrayListOf())
                        }

                        override fun isShowToast(): Boolean = true
                    })
        else showAnchors(anchors)
    }

    private fun showAnchors(anchors: List<Anchor>) {
        // Each anchor becomes one marker with the anchor icon, separate from the starting-point
        // marker.
        anchors.forEach {
            aMap.addMarker(MarkerOptions().position(LatLng(it.lat, it.lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.h8_anchor)))
        }
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // The progress dialog stays up until the answer or the error arrives, and both paths
            // dismiss it.
            showDialog()
            // Longitude first, as everywhere else ("lon,lat"). 1 means the point is within the site.
            HttpManager.areaMonitoring(siteId, code, "$lon,$lat").defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Int>(this) {
                        override fun onSuccess(msg: String?, data: Int?) {
                            dismissDialog()
                            // Any other value, null included, keeps the screen open with a toast.
                            if (data == 1) {
                                // The caller passes this result on as is: lat, lon, name, address, code (and city).
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else myToast("该地点不在站点服务范围内，请重新选择")
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }
}
