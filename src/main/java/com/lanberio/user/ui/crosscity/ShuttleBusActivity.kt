/*
 * Books a shuttle between a point the user picks and one end of a cross-city order. initView fills
 * the order's fixed end as one side. The other side comes back from ChoosePositionActivity, and
 * once both sides have coordinates, getCarType loads the car models as one check box each in
 * ll_type. submit checks the points, the time and at least one ticked model, then saves the ferry
 * order and returns RESULT_OK. A latitude of 0.0 marks a side not chosen yet.
 */
package com.lanberio.user.ui.crosscity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.ChooseReserveTimeDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.CarPrice
import com.lanberio.user.network.entity.Order
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.trip.ChoosePositionActivity
import kotlinx.android.synthetic.main.activity_shuttle_bus.*
import org.jetbrains.anko.startActivityForResult

//跨城接驳车：isStart 时从所选地点送到跨城上车点，否则从跨城下车点送到所选地点
class ShuttleBusActivity : TransparentStatusBarActivity() {

    /**
     * Without an order extra, initView leaves both sides empty and submit does nothing.
     */
    private val order by lazy { intent.getParcelableExtra<Order>("order") }
    /**
     * Defaults to true, the ride to the pick-up point.
     */
    private val isStart by lazy { intent.getBooleanExtra("isStart", true) }
    private var startName = ""
    private var startLat = 0.0
    private var startLon = 0.0
    private var endName = ""
    private var endLat = 0.0
    private var endLon = 0.0
    /**
     * Formatted time sent to the server; for isStart it stays empty until a time is picked, and
     * submit refuses it then.
     */
    private var timeParam = ""
    /**
     * Same order as the check boxes in ll_type; submit pairs them by index.
     */
    private val carTypes = arrayListOf<CarPrice>()

    override fun setContentView(): Int = R.layout.activity_shuttle_bus

    override fun initView() {
        setTitle("预约接驳车")
        val o = order ?: return
        // The cross-city side of the ferry is fixed.
        if (isStart) {
            endName = o.startAddress
            endLat = o.startLat
            endLon = o.startLon
            tv_end.text = endName
        } else {
            startName = o.endAddress
            startLat = o.endLat
            startLon = o.endLon
            tv_start.text = startName
            // After the trip the ferry leaves now unless another time is picked.
            timeParam = System.currentTimeMillis().toTime("yyyy-MM-dd HH:mm")
            tv_time.text = "现在"
        }
    }

    override fun initClick() {
        // Only the free side opens the picker: request 1 for the start when isStart, otherwise
        // request 2, with isStart false, for the end.
        tv_start.setOnClickListener { if (isStart) startActivityForResult<ChoosePositionActivity>(1) }
        tv_end.setOnClickListener { if (!isStart) startActivityForResult<ChoosePositionActivity>(2, "isStart" to false) }
        tv_time.setOnClickListener {
            val dialog = ChooseReserveTimeDialog()
            dialog.setCallback(object : ChooseReserveTimeDialog.Callback {
                // s is shown on screen and formatS is sent.
                override fun onOk(s: String, formatS: String) {
                    tv_time.text = s
                    timeParam = formatS
                }
            })
            dialog.show(supportFragmentManager, "time")
        }
        tv_action.setOnClickListener { submit() }
    }

    private fun getCarType() {
        // Runs only once both sides have a latitude, so the first pick loads nothing.
        if (startLat == 0.0 || endLat == 0.0) return
        showDialog()
        // Both points are sent as lon,lat.
        HttpManager.queryServerCarModel("$startLon,$startLat", "$endLon,$endLat", 1).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<CarPrice>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
                        dismissDialog()
                        // The list and the boxes are rebuilt together, so index i of carTypes
                        // stays box i of ll_type.
                        carTypes.clear()
                        carTypes.addAll(data ?: arrayListOf())
                        ll_type.removeAllViews()
                        // Several car models may be offered to the dispatch at once.
                        carTypes.forEach {
                            val box = layoutInflater.inflate(R.layout.item_shuttle_type, ll_type, false) as CheckBox
                            // An empty amount shows only the name; a model A with amount 35 reads
                            // "A  约35元".
                            box.text = if (it.amount.isEmpty()) it.name else "${it.name}  约${it.amount}元"
                            ll_type.addView(box)
                        }
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // onRequestError closes the loading dialog and handles an expired login
                        // before the normal error toast.
                        onRequestError(code)
                        super.onError(code, msg)
                    }
                })
    }

    private fun submit() {
        val o = order ?: return
        if (startLat == 0.0) {
            myToast("请选择上车地点")
            return
        }
        if (endLat == 0.0) {
            myToast("请选择目的地")
            return
        }
        if (timeParam.isEmpty()) {
            myToast("请选择出行时间")
            return
        }
        // Ids of the ticked boxes joined with commas; for example, ticked models 3 and 7 give
        // "3,7".
        val ids = carTypes.filterIndexed { i, _ -> (ll_type.getChildAt(i) as CheckBox).isChecked }.joinToString(",") { it.id.toString() }
        if (ids.isEmpty()) {
            myToast("请选择车型")
            return
        }
        showDialog()
        // OkApplication.lat and lon are sent along with the two sides; the last argument is 1 for
        // a ride to the pick-up point and 2 for a ride from the drop-off point.
        HttpManager.saveOrderFerry(endName, endLat, endLon, 1, OkApplication.lat, OkApplication.lon,
                startName, startLat, startLon, timeParam, ids, o.orderId, if (isStart) 1 else 2).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        myToast("预约成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        onRequestError(code)
                        // Code 600 replaces the server message with the expired-login text.
                        super.onError(code, if (code == 600) "您的身份已过期，请重新登录" else msg)
                    }
                })
    }

    private fun onRequestError(code: Int) {
        dismissDialog()
        // Code 600 clears the stored login and opens the login screen.
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            gotoLogin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Any code other than 1 is taken as the end point, and only request 2 asks for that.
        if (requestCode == 1) {
            startName = data.getStringExtra("name") ?: ""
            startLat = data.getDoubleExtra("lat", 0.0)
            startLon = data.getDoubleExtra("lon", 0.0)
            tv_start.text = startName
        } else {
            endName = data.getStringExtra("name") ?: ""
            endLat = data.getDoubleExtra("lat", 0.0)
            endLon = data.getDoubleExtra("lon", 0.0)
            tv_end.text = endName
        }
        // The models are reloaded after every pick, and earlier ticks are discarded with the old
        // boxes.
        getCarType()
    }
}
