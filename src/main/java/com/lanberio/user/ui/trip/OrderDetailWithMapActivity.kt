/*
 * Shows a finished order with its addresses, driver, car and fare, plus start and end markers and
 * the driven track on a map. Order info and track are fetched in parallel at start-up from the id
 * and type extras. Only the order result is kept, in order, which the fare detail screen receives.
 * The activity forwards its onResume, onPause and onDestroy to the map view. When the order detail
 * screen returns RESULT_OK, this activity passes the same result to its own caller and reads the
 * order again.
 */
package com.lanberio.user.ui.trip

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.network.entity.Point
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order_detail_with_map.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

//已结束订单详情：订单信息和行驶轨迹
class OrderDetailWithMapActivity : TransparentStatusBarActivity() {

    /**
     * Both extras go unchanged to queryOrderInfo and queryTrack; each defaults to 0 when missing.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val mMapView by lazy { findViewById<TextureMapView>(R.id.mapView) }
    /**
     * Used only after initView has called mMapView.onCreate.
     */
    private val aMap by lazy { mMapView.map }
    /**
     * Null until queryOrderInfo succeeds. tv_detail passes it as it is, and PriceDetailActivity
     * then sets only its title.
     */
    var order: Order? = null

    override fun setContentView(): Int = R.layout.activity_order_detail_with_map

    override fun initView() {
        setTitle("订单详情")
        mMapView.onCreate(null)
        showDialog()
        getData()
        getTrack()
    }

    override fun initClick() {
        tv_detail.setOnClickListener { startActivity<PriceDetailActivity>("order" to order) }
        // An order waiting for its evaluation is evaluated in the order detail.
        tv_action.setOnClickListener { startActivityForResult<OrderDetailActivity>(1, "id" to id, "type" to type) }
    }

    private fun getData() {
        HttpManager.queryOrderInfo(id, type).defaultScheduler()
                .subscribe(ActivitySubscriber({ _, result ->
                    order = result as Order?
                    order?.let {
                        setTitle(it.getStateStr())
                        tv_start.text = it.startAddress
                        tv_end.text = it.endAddress
                        tv_time.text = it.travelTime
                        iv_header.setImageURI(it.driverAvatar)
                        tv_name.text = it.driverName + " " + it.licensePlate
                        tv_car_info.text = it.brand + "·" + it.carColor
                        // Two decimals, e.g. an orderMoney of 12.5 shows as ¥12.50.
                        tv_money.text = String.format("¥%.2f", it.orderMoney)
                        // Only state 8 shows tv_action, which opens OrderDetailActivity for a
                        // result.
                        if (it.state == 8) visible(tv_action) else gone(tv_action)
                        aMap.addMarker(MarkerOptions().position(LatLng(it.startLat, it.startLon))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)))
                        aMap.addMarker(MarkerOptions().position(LatLng(it.endLat, it.endLon))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.h8_end_point)))
                        // The camera centres on the start point at zoom 13, not on the whole
                        // route.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.startLat, it.startLon), 13f))
                    }
                }, this, true, this))
    }

    private fun getTrack() {
        HttpManager.queryTrack(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Point>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Point>?) {
                        // A null or empty track draws nothing.
                        if (data.isNullOrEmpty()) return
                        // Points are joined into one polyline in the order the server returned
                        // them.
                        aMap.addPolyline(PolylineOptions().add(*data.map { LatLng(it.lat, it.lon) }.toTypedArray())
                                .color(Color.parseColor("#009EFF")))
                    }

                    override fun isShowToast(): Boolean = false
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted. Only the OrderDetailActivity started from tv_action
        // returns a result here.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            showDialog()
            getData()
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
