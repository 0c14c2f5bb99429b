/*
 * Follows an order in progress. It loads the order by the id and type extras, shows its state,
 * addresses and driver, keeps start, end and driver markers on a map, and lets the user cancel.
 * setStateUI turns each loaded order into screen state and leaves for a detail screen with
 * RESULT_OK once the order has ended or been cancelled. While open, the activity is registered
 * with OkApplication as a trip state listener: pushed state changes reload the order and pushed
 * positions move the driver marker. Cancelling asks for any fee, then confirmation and a reason,
 * and reloads so the new state decides where to go.
 */
package com.lanberio.user.ui.trip

import android.app.Activity
import android.view.View
import androidx.core.os.bundleOf
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.interfaces.OrderStateChangeListener
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.network.entity.TrippingInfo
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.crosscity.PayCrossActivity
import com.lanberio.user.ui.crosscity.ShuttleBusActivity
import kotlinx.android.synthetic.main.activity_trip.*
import org.jetbrains.anko.startActivity

//行程中：订单状态、司机位置，可取消订单；行程结束后转到订单详情
class TripActivity : TransparentStatusBarActivity(), OrderStateChangeListener {

    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("type", 0) }
    // Charter orders (orderType 6, sent as 5) have their own states: 1 待处理, 2 已处理, 3 已取消.
    private val isCharter by lazy { type == 5 || type == 6 }
    private val mMapView by lazy { findViewById<TextureMapView>(R.id.mapView) }
    private val aMap by lazy { mMapView.map }
    /**
     * Last loaded order. Until the first load succeeds it is null, and onTrippingChanged and
     * onShuttleConfirm ignore pushes.
     */
    var order: Order? = null
    /**
     * Markers are kept so each redraw removes the old ones instead of stacking new ones.
     * driverMarker also tells showPoints whether the camera already follows the driver.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var driverMarker: Marker? = null
    /**
     * The chosen text itself is sent to cancelOrder as the reason.
     */
    private val reasons = arrayOf("行程有变，暂不需要用车", "司机距离太远", "等待时间太长", "司机要求取消", "其他原因")

    override fun setContentView(): Int = R.layout.activity_trip

    override fun initView() {
        setTitle("行程")
        // The map must be created before showPoints first uses aMap.
        mMapView.onCreate(null)
        (application as OkApplication).addTripStateListener(this)
        showDialog()
        getData()
    }

    override fun initClick() {
        iv_call.setOnClickListener { callPhone(order?.driverPhone) }
        tv_cancel.setOnClickListener { cancel() }
    }

    private fun getData() {
        HttpManager.queryOrderInfo(id, type).defaultScheduler()
                .subscribe(ActivitySubscriber({ _, result ->
                    order = result as Order?
                    setStateUI()
                }, this, true, this))
    }

    private fun setStateUI() {
        val o = order ?: return
        tv_start.text = o.startAddress
        tv_end.text = o.endAddress
        tv_time.text = o.travelTime
        tv_name.text = o.driverName + " " + o.licensePlate
        tv_car_info.text = o.brand + "·" + o.carColor
        tv_score.text = String.format("%.1f", o.score)
        iv_header.setImageURI(o.driverAvatar)
        showPoints(o)
        // Charter orders return from this branch, so they never reach the finishing states below
        // and stay on this screen.
        if (isCharter) {
            setTitle(o.getCharterState())
            tv_msg.text = when (o.state) {
                1 -> "包车订单已提交，请等待处理"
                2 -> "包车订单已处理，请按时乘车"
                else -> "订单已取消"
            }
            // The driver card appears only once a driver name is set.
            cl_driver.visibility = if (o.driverName.isEmpty()) View.GONE else View.VISIBLE
            tv_cancel.visibility = if (o.state == 1) View.VISIBLE else View.GONE
            return
        }
        when (o.state) {
            // The trip is over: payment or evaluation goes on in the detail screens.
            7, 8, 9, 12 -> {
                // A cross-city order (type 3) in state 7 goes to PayCrossActivity; every other
                // finished order opens OrderDetailActivity. The caller gets RESULT_OK before this
                // activity finishes.
                if (type == 3 && o.state == 7) startActivity<PayCrossActivity>("id" to id)
                else startActivity<OrderDetailActivity>("id" to id, "type" to type)
                setResult(Activity.RESULT_OK)
                finish()
            }
            // States 10 and 13 open the cancellation detail instead.
            10, 13 -> {
                startActivity<OrderCancelDetailActivity>("id" to id, "type" to type)
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {
                setTitle(o.getStateStr())
                tv_msg.text = when (o.state) {
                    1 -> "正在为您寻找司机，请耐心等待"
                    2, 3 -> "司机正在赶来，请耐心等待"
                    4 -> "司机已到达上车点，请尽快上车"
                    5 -> "行程中，请系好安全带"
                    6 -> "行程已结束，司机正在确认费用"
                    else -> "订单改派中，请耐心等待"
                }
                // A driver is known from state 2 to 6; before that (and while reassigning) none.
                if (o.state in 2..6) {
                    visible(cl_driver)
                    // Fetches the driver's position once; later positions arrive through
                    // onTrippingChanged.
                    getTripping()
                } else {
                    gone(cl_driver)
                    // Leaving 2 to 6, e.g. state 11, drops the driver marker, so showPoints again
                    // centres on the start.
                    driverMarker?.remove()
                    driverMarker = null
                }
                // Cancel stays available before pick-up (1 to 4) and in state 11; from state 5 on
                // it is hidden.
                tv_cancel.visibility = if (o.state in 1..4 || o.state == 11) View.VISIBLE else View.GONE
            }
        }
    }

    private fun showPoints(o: Order) {
        startMarker?.remove()
        endMarker?.remove()
        startMarker = aMap.addMarker(MarkerOptions().position(LatLng(o.startLat, o.startLon))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point)))
        endMarker = aMap.addMarker(MarkerOptions().position(LatLng(o.endLat, o.endLon))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.h8_end_point)))
        // The camera centres on the start at zoom 15 only while no driver marker exists, so a
        // reload does not pull it away from the driver.
        if (driverMarker == null)
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(o.startLat, o.startLon), 15f))
    }

    private fun getTripping() {
        HttpManager.trippingInfo(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<TrippingInfo>(this) {
                    override fun onSuccess(msg: String?, data: TrippingInfo?) {
                        // Goes through onTrippingChanged, the same path as pushed positions, so
                        // its checks on order id and state apply.
                        data?.let { onTrippingChanged(it) }
                    }

                    override fun isShowToast(): Boolean = false
                })
    }

    private fun cancel() {
        // Charter orders skip the fee query and go straight to confirmation.
        if (isCharter) {
            confirmCancel("是否确认取消订单？")
            return
        }
        showDialog()
        HttpManager.cancelMoney(id, type).defaultScheduler()
                .subscribe(ActivitySubscriber({ _, result ->
                    // A fee is charged once a driver has taken the order; it is paid afterwards
                    // (state 12) in the order detail.
                    val money = (result as JsonObject?)?.optDouble("amount") ?: 0.0
                    // A null result counts as no fee and gives the plain question. Any amount
                    // above 0 goes into the question with two decimals, e.g. 5 reads 5.00.
                    confirmCancel(if (money > 0) String.format("司机已接单，取消订单需支付%.2f元取消费，是否确认取消？", money) else "是否确认取消订单？")
                }, this, true, this))
    }

    private fun confirmCancel(msg: String) {
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to msg, "ok" to "确认取消", "cancel" to "再等等")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                // OK does not cancel yet. It opens the list of reasons, and picking one calls
                // cancelOrder with that text.
                androidx.appcompat.app.AlertDialog.Builder(this@TripActivity)
                        .setTitle("请选择取消原因")
                        .setItems(reasons) { _, which -> cancelOrder(reasons[which]) }
                        .show()
            }

            override fun onCancel() {
            }
        })
        dialog.show(supportFragmentManager, "cancel")
    }

    private fun cancelOrder(reason: String) {
        showDialog()
        HttpManager.cancelOrder(id, type, reason).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        myToast("订单已取消")
                        // The caller gets RESULT_OK whether or not the reload below leaves this
                        // screen.
                        setResult(Activity.RESULT_OK)
                        // The new state decides where to go: 10 cancelled, 12 fee to pay.
                        getData()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // 600 shows a login-expired message instead of the server's, clears token,
                        // userId and noPhone, and goes to login. Both branches then dismiss the
                        // progress dialog.
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    override fun onStateChanged(orderId: Int, state: Int) {
        // 15: reassigned (or passed audit); the order is read again either way.
        if (orderId == id) getData()
    }

    override fun onTrippingChanged(info: TrippingInfo) {
        // Positions are ignored for other orders, for states outside 2 to 6, and before any order
        // has loaded, since a null state is not in the range.
        if (info.orderId != id || order?.state !in 2..6) return
        val latLng = LatLng(info.lat, info.lon)
        driverMarker?.remove()
        // The old marker is replaced, and the camera follows the driver at its current zoom.
        driverMarker = aMap.addMarker(MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.h8_car)))
        aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    override fun onShuttleConfirm(orderId: Int, orderType: Int) {
        // A cross-city order may add a ferry to its pick-up point.
        if (orderId != id || order == null) return
        // Only the order id is matched and orderType is unused. OK opens ShuttleBusActivity with
        // the loaded order and isStart true.
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "司机已确认行程，是否需要接驳车送您到上车站点？", "ok" to "需要", "cancel" to "不需要")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                startActivity<ShuttleBusActivity>("order" to order, "isStart" to true)
            }

            override fun onCancel() {
            }
        })
        dialog.show(supportFragmentManager, "shuttle")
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
        // The trip state listener added in initView is removed here, and the map view is destroyed
        // with the activity.
        super.onDestroy()
        (application as OkApplication).removeTripStateListener(this)
        mMapView.onDestroy()
    }
}
