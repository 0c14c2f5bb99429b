/*
 * Loads one cross-city order, shows its route, time, seats and amount, and pays it through
 * PayDialog. getData fills the screen and the dialog's money arguments. queryBalance then replaces
 * those arguments with balance, coupon and money, and the progress dialog stays up until that
 * second answer. The chosen way sets the path: 1 opens a WeChat mini program and is settled in
 * onResume by reading the order again, 2 goes through Alipay via PayUtil, and 3 is settled by the
 * server. Every success path ends in onPaySuccess, which returns RESULT_OK; the PayUtil listener
 * added in initView is removed in onDestroy.
 */
package com.lanberio.user.ui.crosscity

import android.app.Activity
import androidx.core.os.bundleOf
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optInt
import com.google.gson.JsonObject
import com.lanberio.user.R
import com.lanberio.user.dialog.PayDialog
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.mine.TripOrderFragment
import com.lanberio.user.utils.pay.PayListener
import com.lanberio.user.utils.pay.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_pay_cross.*

//跨城订单支付（待支付，状态 7）；支付成功返回 RESULT_OK
class PayCrossActivity : TransparentStatusBarActivity(), PayListener {

    private val id by lazy { intent.getIntExtra("id", 0) }
    // Order type sent with every request and passed to the dialog and the mini program.
    private val type = TripOrderFragment.TYPE_CROSS
    var order: Order? = null
    // Set just before WeChat opens and cleared on the next onResume, so the order is checked once
    // per visit.
    private var isGotoWx = false
    // Created on first use; the dialog dismisses itself after handing the way and coupon id to
    // pay, and closing it does nothing.
    private val mPayDialog by lazy {
        val dialog = PayDialog()
        dialog.setCallback(object : PayDialog.Callback {
            override fun onOk(way: Int, couponId: Int) {
                pay(way, couponId)
                dialog.dismiss()
            }

            override fun onClose() {
            }
        })
        dialog
    }

    override fun setContentView(): Int = R.layout.activity_pay_cross

    override fun initView() {
        setTitle("支付费用")
        PayUtil.addPayListener(this)
        // The progress dialog opened here is dismissed by getData or queryBalance.
        showDialog()
        getData()
    }

    override fun initClick() {
        // The dialog reads whatever arguments getData or queryBalance last set.
        tv_action.setOnClickListener { mPayDialog.show(supportFragmentManager, "pay") }
    }

    private fun getData() {
        HttpManager.queryOrderInfo(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        order = data
                        order?.let {
                            tv_start.text = it.startAddress
                            tv_end.text = it.endAddress
                            tv_time.text = it.travelTime
                            // For example 2 people in seats "1,3": 2人乘车：1号，3号座位
                            tv_passenger_num.text = String.format("%d人乘车：%s号座位", it.peopleNumber, it.seatNumber).replace(",", "号，")
                            tv_money.text = String.format("¥%.2f", it.orderMoney)
                            // Set now so the dialog has the amount even if queryBalance fails.
                            mPayDialog.arguments = bundleOf("money" to it.orderMoney, "id" to id, "type" to type)
                            queryBalance()
                        }
                        // A null order ends the loading here, because no balance is queried then.
                        if (order == null) dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Code 600 clears the stored login and opens the login screen; the loading
                        // dialog closes in every case.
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

    private fun queryBalance() {
        HttpManager.queryBalance(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        data?.let {
                            // Replaces the earlier arguments rather than merging them, so money,
                            // id and type are written again; a null order gives money 0.0.
                            mPayDialog.arguments = bundleOf("balance" to it.optDouble("balance"), "coupon" to it.optInt("coupon"),
                                    "money" to (order?.orderMoney ?: 0.0), "id" to id, "type" to type)
                        }
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    fun pay(way: Int, couponId: Int) {
        if (way == 1) {
            // WeChat mini program; onResume checks the order when the user comes back.
            val api = WXAPIFactory.createWXAPI(this, "WX_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = "MINI_PROGRAM_ORIGINAL_ID"
            // With coupon 12 the path ends in content={"couponId":12}; coupon 0 means none and
            // leaves content empty.
            val content = if (couponId == 0) "" else "{\"couponId\":$couponId}"
            // The path carries this order's id and type and the stored userId as uid.
            req.path = "/pages/appPay/appPay?orderId=$id&orderType=$type&type=1&userType=1&uid=${SPUtils.instance().getInt("userId")}&content=$content"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            // The flag is set before sendReq so the return to this screen triggers the check in
            // onResume.
            isGotoWx = true
            api.sendReq(req)
        } else {
            showDialog()
            // A coupon id of 0 means none and is sent as null.
            HttpManager.payTaxiOrder(id, way, type, if (couponId == 0) null else couponId).defaultScheduler()
                    .subscribe(ActivitySubscriber({ _, result ->
                        // Balance is settled by the server; Alipay reports through PayListener.
                        if (way == 3) onPaySuccess() else if (way == 2) PayUtil.aliPay(this@PayCrossActivity, result as String? ?: "")
                    }, this, true, this))
        }
    }

    // Reached from way 3, from PayUtil after Alipay, and from onResume after WeChat.
    override fun onPaySuccess() {
        myToast("支付成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    // A cancelled payment leaves the screen open for another try.
    override fun onPayCancel() {
    }

    override fun onResume() {
        super.onResume()
        if (isGotoWx) {
            isGotoWx = false
            HttpManager.queryOrderInfo(id, type).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Order>(this@PayCrossActivity) {
                        override fun onSuccess(msg: String?, data: Order?) {
                            // Still unpaid (state 7) counts as a failed payment.
                            if (data?.state == order?.state) myToast("支付失败") else onPaySuccess()
                        }

                        override fun isShowToast(): Boolean = true
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in initView so PayUtil no longer calls this finished
        // screen.
        PayUtil.removePayListener(this)
    }
}
