/*
 * Shows one trip order, chosen by the "id" and "type" intent extras, and rebuilds its UI from the
 * order's state code. States 7 and 12 offer payment, 8 offers a star rating with labels, 9 shows
 * the saved rating read-only, and 10 shows a cancellation. getData stores the order and calls
 * setStateUI, and the action button then opens the pay dialog or submits the evaluation. pay
 * either launches a WeChat mini program, checked in onResume by re-querying the order, or calls
 * the server, with Alipay results arriving through the PayListener registered in initView and
 * removed in onDestroy. Every request treats error code 600 as an expired session.
 */
package com.lanberio.user.ui.trip

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import androidx.core.os.bundleOf
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optInt
import com.google.gson.JsonObject
import com.lanberio.user.R
import com.lanberio.user.dialog.PayDialog
import com.lanberio.user.dialog.ShareDialog
import com.lanberio.user.dialog.SpecialSuggestDialog
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.interfaces.StringCallback
import com.lanberio.user.network.Apis
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.crosscity.ShuttleBusActivity
import com.lanberio.user.utils.pay.PayListener
import com.lanberio.user.utils.pay.PayUtil
import com.lanberio.user.views.RatingBar
import com.share.utils.ShareUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

//订单详情 包括订单评价
class OrderDetailActivity : TransparentStatusBarActivity(), PayListener, UMShareListener {

    /**
     * Defaults to 0 when the extra is absent. It is read lazily, so the intent is only touched
     * after the activity exists.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    /**
     * Sent with every request. Value 1 controls the price-detail link and fare block, and value 3
     * adds passenger count, remark and the shuttle suggestion.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Null until the first getData succeeds. Later code uses order!! and relies on being reached
     * only after a load.
     */
    var order: Order? = null
    /**
     * Built once and reused. Its arguments are replaced by queryBalance (state 7) or setStateUI
     * (state 12) before it is shown. onOk hands the chosen way and coupon to pay and then closes
     * the dialog.
     */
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
    /**
     * Labels offered for ratings below 5 stars, while highList is offered for exactly 5. Both
     * lists are also used to rebuild a saved evaluation in state 9.
     */
    private val lowList = arrayListOf("道路不熟", "服务态度恶劣", "车辆肮脏", "车内有异味", "车牌号不符", "司机吸烟", "打电话玩手机", "未坐好就开车", "未提醒系安全带", "未提醒开门注意", "过路口不减速", "索要好评")
    private val highList = arrayListOf("车内整洁", "活地图认路准", "驾驶平稳", "态度好服务棒")
    /**
     * Last whole-star value from the rating bar, where 0 means nothing has been picked yet. It is
     * sent by orderEvaluate.
     */
    var score = 0
    /**
     * Texts of the checked label boxes, joined with commas when submitted. It is emptied whenever
     * inputLabel rebuilds the boxes.
     */
    val checkList = ArrayList<String>()
    /**
     * Set just before the mini program is launched, so that the next onResume checks the payment
     * once and then clears the flag.
     */
    private var isGotoWx: Boolean = false
    /**
     * Amount handed to the pay dialog. It comes from orderMoney in state 7 and from cancelPayMoney
     * in state 12.
     */
    var payMoney = 0.0

    override fun setContentView(): Int = R.layout.activity_order_detail

    override fun initView() {
        // The complaint button is right button 0, which setStateUI shows or hides by that index.
        // Tapping it does nothing until the order has loaded.
        titleBar.addRightButton("投诉司机", 0, View.OnClickListener {
            order?.let {
                it.driverId.let {
                    startActivity<ComplainActivity>("id" to it)
                }
            }
        })
        // The loading dialog opened here is closed by dismissDialog in getData's callbacks.
        showDialog()
        getData()
        // Routes Alipay results to onPaySuccess and onPayCancel. This registration must be paired
        // with the removal in onDestroy.
        PayUtil.addPayListener(this)
    }

    override fun initClick() {
        iv_call.setOnClickListener { callPhone(order?.driverPhone) }
        tv_action.setOnClickListener {
            // State 7 is an unpaid trip and state 12 an unpaid cancellation fee, so both open
            // payment. State 8 submits the rating, and other states do nothing.
            if (order?.state == 7 || order?.state == 12) {
                mPayDialog.show(supportFragmentManager, "pay")
            } else if (order?.state == 8) {
                // Labels are joined with commas. For example, 3 stars with two boxes checked sends
                // "道路不熟,车辆肮脏". State 9 later splits this same format.
                HttpManager.orderEvaluate(id, score, type, checkList.joinToString(",") { it }).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@OrderDetailActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                // RESULT_OK tells the calling screen that the order changed.
                                setResult(Activity.RESULT_OK)
                                myToast("评价成功")
                                gone(tv_action)
                                tv_title1.text = "评价详情"
                                // The order is reloaded so the screen redraws from the saved
                                // evaluation. After that, getRedMoney may offer the share reward.
                                getData()
                                getRedMoney()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                // Code 600 clears the stored token, userId and noPhone keys and
                                // sends the user to login. The same branch is repeated in every
                                // subscriber in this class.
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
        }
        rating.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(rating1: Float) {
                // Changes are ignored while the bar is not clickable.
                if (!rating.clickable) return
                visible(tv_action)
                // The label set is swapped only when crossing the 5-star boundary or on the first
                // pick, so checked labels survive moves between 1 and 4. For example, 0→3 builds
                // the low labels, 3→4 keeps them, 4→5 swaps to high and clears checkList, and 5→2
                // swaps back.
                if (rating1 == 5f && score != 5) {
                    inputLabel(true)
                }
                if (rating1 != 5f && (score == 5 || score == 0)) {
                    inputLabel(false)
                }
                // Fractions are truncated, so 3.5 becomes 3.
                score = rating1.toInt()
            }
        })
        iv_header_home.setOnClickListener {
            order?.let {
                startActivity<DriverDetailActivity>("id" to it.driverId)
            }
        }
        tv_detail.onClick {
            // Passes the current order, which is null if it has not loaded yet.
            startActivity<PriceDetailActivity>("order" to order)
        }
        tv_pay_offline.onClick {

        }
    }

    /**
     * Loads the order, fills the driver and trip fields, and calls setStateUI. The tip line is
     * written afterwards.
     */
    fun getData() {
        HttpManager.queryOrderInfo(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        order = data
                        order?.let {
                            tv_start.text = it.startAddress
                            tv_end.text = it.endAddress
                            tv_time.text = it.travelTime
                            iv_header_home.setImageURI(it.driverAvatar)
                            tv_name.text = it.driverName + " " + it.licensePlate
                            tv_car_info.text = it.brand + "·" + it.carColor
                            // Rounds to one decimal, so 4.86 shows as "4.9".
                            tv_score.text = String.format("%.1f", it.score)
                            tv_count.text = String.format("%d单", it.orderNum)
                            if (type == 3) {
                                visible(tv_passenger_num)
                                // seatNumber is a comma list. For example, 2 people with "3,4"
                                // gives "2人乘车：3,4号座位", which the replace turns into
                                // "2人乘车：3号，4号座位".
                                var humans = String.format("%d人乘车：%s号座位", it.peopleNumber, it.seatNumber)
                                tv_passenger_num.text = humans.replace(",", "号，")
                                tv_remark.visibility = if (it.remark.isNotEmpty()) View.VISIBLE else View.GONE
                                tv_remark.text = it.remark
                            }
                            // The tip line is written after setStateUI, so a zero tip hides tv_tip
                            // even where setStateUI has just made it visible.
                            setStateUI()
                            if (it.state == 10 || it.state == 12) tv_tip.text = "注：司机已接单后用户取消订单费用" else {
                                if (it.tipMoney == 0.0) {
                                    invisible(tv_tip)
                                } else {
                                    tv_tip.typeface = Typeface.DEFAULT_BOLD
                                    val s = String.format("其中含小费：¥%.2f", it.tipMoney)
                                    // Colouring starts at index 6, the "¥" after the six-character
                                    // prefix. For a 5.0 tip, "其中含小费：¥5.00" colours characters 6
                                    // through 10.
                                    tv_tip.text = SpanBuilder(s).color(this@OrderDetailActivity, 6, s.length, R.color.colorPrimary).build()
                                }
                            }
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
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

    /**
     * Asks the server for a share reward amount. Only a positive amount opens the offer dialog,
     * and accepting it leads to the share picker and then getRed.
     */
    fun getRedMoney() {
        HttpManager.queryRedMoney(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            val money = it.optDouble("amount")
                            if (money > 0) {
                                val dialog = TipDialog()
                                val s = String.format("分享APP给好友可以获得%.2f元打车红包", money)
                                dialog.arguments = bundleOf("msg" to s, "ok" to "去分享", "cancel" to "不分享")
                                dialog.setCallback(object : TipDialog.OnClickCallback {
                                    override fun onOk() {
                                        val shareDialog = ShareDialog()
                                        shareDialog.setCallback(object : ShareDialog.Callback {
                                            override fun onOk(way: Int) {

                                                // This local type shadows the activity's type field
                                                // inside this callback. Way 0 maps to WeChat, 1 to
                                                // QQ, and anything else to the general share panel.
                                                val type = when (way) {
                                                    0 -> SHARE_MEDIA.WEIXIN
                                                    1 -> SHARE_MEDIA.QQ
                                                    else -> SHARE_MEDIA.MORE
                                                }
                                                // SHARE_URL is used as a format string and filled
                                                // with the stored userId.
                                                val shareUrl = String.format(Apis.SHARE_URL, SPUtils.instance().getInt("userId"))
                                                ShareUtils.share(this@OrderDetailActivity, type, "新版“智汇出行”隆重上线，下载注册即送打车券。", "智汇出行", shareUrl, this@OrderDetailActivity, "")
                                                shareDialog.dismiss()
                                                // getRed runs right after ShareUtils.share is
                                                // called. The UMShareListener callbacks at the end
                                                // of this class do nothing.
                                                getRed(money)
                                            }


                                        })
                                        shareDialog.show(supportFragmentManager, "share")
                                    }

                                    override fun onCancel() {
                                    }

                                })
                                dialog.show(supportFragmentManager, "red")
                            }
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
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

    /**
     * tv_pay_offline is reset first, and then one branch per state adjusts the views. The when
     * matches only if order is non-null, so order!! inside the branches cannot throw. Unlisted
     * states leave the views untouched.
     */
    fun setStateUI() {
        gone(tv_pay_offline)
        when (order?.state) {
            7 -> {
                visible(tv_pay_offline)
                payMoney = order!!.orderMoney
                // In state 7, tv_money shows the total mileage in kilometres, not a price.
                tv_money.text = String.format("%.2f公里", order!!.orderTotalMileage)
                setTitle("支付费用")
                visible(tv_action)
                visible(tv_title)
                tv_action.text = "立即支付"
                // Fills the pay dialog's balance and coupon arguments before the user taps pay.
                queryBalance()
                if (type == 1) visible(tv_detail)
            }
            8 -> {
                setTitle(if (type == 3) "已完成" else "行程结束")
                tv_money.text = String.format("¥%.2f", order!!.orderMoney)
                tv_action.text = "匿名评价"
                // getRightButton can return null, so the button is only shown when it exists.
                titleBar.getRightButton(0)?.let { visible(it) }
                visible(cl_evaluate)
                visible(tv_detail)
                if (type == 1) visible(tv_detail)
                // The fare block is hidden only for type 1 with a serviceUnitType other than 3.
                // For example, type 1 with unit type 2 hides it, while type 3 always shows it.
                if ((type == 1 && order!!.serviceUnitType == 3) || type != 1) {
                    visible(tv_money)
                    visible(tv_detail)
                    visible(tv_tip)
                    visible(tv_title)
                } else {
                    gone(tv_money)
                    gone(tv_detail)
                    gone(tv_tip)
                    gone(tv_title)
                }

                // For type 3, the suggestion dialog opens each time state 8 is rendered. An "ok"
                // result opens ShuttleBusActivity with isStart set to false.
                if (type == 3) {
                    SpecialSuggestDialog().apply { setCallback(object : StringCallback {
                        override fun onRlt(rlt: String) {
                            if (rlt == "ok") {
                                startActivity<ShuttleBusActivity>("order" to order, "isStart" to false)
                            }
                        }

                    }) }.show(supportFragmentManager, "suggest")
                }
            }
            9 -> {
                setTitle("行程结束")
                tv_money.text = String.format("¥%.2f", order!!.orderMoney)
                gone(tv_action)
                titleBar.getRightButton(0)?.let { visible(it) }
                visible(cl_evaluate)
                // State 9 is read-only, so the bar stops accepting input and the boxes below are
                // disabled.
                rating.isClickable = false
                rating.setStar(order!!.orderScore)
                fl_label.removeAllViews()
                val list = ArrayList<String>()
                // The label set is chosen by the saved orderScore, high for exactly 5. A saved
                // label is checked when it matches one of the comma-separated evaluate entries.
                list.addAll(if (order!!.orderScore == 5) highList else lowList)
                val evaluates = order!!.evaluate.split(",")
                list.forEach {
                    val box = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
                    box.text = it
                    box.isEnabled = false
                    if (evaluates.contains(it)) {
                        box.isChecked = true
                    }
                    fl_label.addView(box)
                }
                visible(tv_detail)
                if ((type == 1 && order!!.serviceUnitType == 3) || type != 1) {
                    visible(tv_money)
                    visible(tv_detail)
                    visible(tv_tip)
                    visible(tv_title)
                } else {
                    gone(tv_money)
                    gone(tv_detail)
                    gone(tv_tip)
                    gone(tv_title)
                }
            }
            10 -> {
                setTitle("已取消")
                // The cancelled state shows the fee charged. Type 3 hides both the fee and the tip
                // line.
                tv_money.text = String.format("¥%.2f", order!!.cancelPayMoney)
                titleBar.getRightButton(0)?.let { gone(it) }
                if (type == 3) {
                    gone(tv_money)
                    gone(tv_tip)
                }
            }
            12 -> {
                setTitle("支付费用")
                titleBar.getRightButton(0)?.let { gone(it) }
                payMoney = order!!.cancelPayMoney
                tv_money.text = String.format("¥%.2f", payMoney)
                visible(tv_action)
                visible(tv_title)
                tv_action.text = "立即支付"
                // State 12 does not call queryBalance, so the pay dialog receives no balance or
                // coupon, only the cancellation flag, amount and ids.
                mPayDialog.arguments = bundleOf("isCancel" to true, "money" to payMoney, "id" to id, "type" to type)
            }
        }
    }

    /**
     * Rebuilds one checkbox per label and clears checkList. Each box adds its text to checkList
     * when checked and removes it when unchecked.
     */
    private fun inputLabel(isHigh: Boolean) {
        fl_label.removeAllViews()
        checkList.clear()
        val list = arrayListOf<String>()
        list.addAll(if (isHigh) highList else lowList)
        list.forEach {
            var box = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
            box.text = it
            box.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checkList.add(box.text.toString()) else checkList.remove(box.text.toString())
            }
            fl_label.addView(box)
        }
    }

    /**
     * Called only from state 7, which means isCancel evaluates to false here. It replaces the pay
     * dialog's arguments with the balance, coupon, amount and ids.
     */
    private fun queryBalance() {
        HttpManager.queryBalance(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            mPayDialog.arguments = bundleOf("isCancel" to (order?.state == 12), "balance" to it.optDouble("balance"), "coupon" to it.optInt("coupon"), "money" to payMoney, "id" to id, "type" to type)
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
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

    /**
     * Way 1 opens the WeChat mini program. Any other way pays through the server, using the
     * cancellation endpoint in state 12 and the order endpoint otherwise.
     */
    fun pay(way: Int, couponId: Int) {
        if (way == 1) {
            val miniAppId = "MINI_PROGRAM_ORIGINAL_ID"
            val api = WXAPIFactory.createWXAPI(this, "WX_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = miniAppId// 填小程序原始id
            // In state 12 the content is {"cancleId":N}. Otherwise it is empty when no coupon is
            // chosen, or {"couponId":N}.
            val content = if (order!!.state == 12) "{\"cancleId\":${order!!.cancelId}}" else if (couponId == 0) "" else "{\"couponId\":$couponId}"
            // The type parameter is 2 for a cancellation fee and 1 otherwise. For example, order
            // 15 of type 1 with coupon 4 in state 7 gives orderId=15&orderType=1&type=1, followed
            // by the uid and content={"couponId":4}.
            req.path = "/pages/appPay/appPay?orderId=$id&orderType=$type&type=${if (order!!.state == 12) 2 else 1}&userType=1&uid=${SPUtils.instance().getInt("userId")}&content=$content"  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            // The flag must be set before sendReq, because returning from WeChat triggers
            // onResume.
            isGotoWx = true
            api.sendReq(req)
        } else {
            if (order!!.state == 12) {
                HttpManager.cancleOrderTaxi(id, way, order!!.cancelId, type).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<String>(this) {
                            override fun onSuccess(msg: String?, data: String?) {
                                // Way 3 finishes as soon as the server succeeds. Way 2 treats the
                                // returned data as an Alipay order string, and its result comes
                                // back through PayListener.
                                if (way == 3) {
                                    onPaySuccess()
                                } else if (way == 2) {
                                    PayUtil.aliPay(this@OrderDetailActivity, data!!)
                                }
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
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
            } else {
                // A couponId of 0 means no coupon, so null is sent.
                HttpManager.payTaxiOrder(id, way, type, if (couponId == 0) null else couponId).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<String>(this) {
                            override fun onSuccess(msg: String?, data: String?) {
                                if (way == 3) {
                                    onPaySuccess()
                                } else if (way == 2) {
                                    PayUtil.aliPay(this@OrderDetailActivity, data!!)
                                }
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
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

        }
    }

    /**
     * Claims the share reward and then shows a one-button alert. The alert uses the amount from
     * getRedMoney, not the response body.
     */
    fun getRed(money: Double) {
        HttpManager.shareRedEnvelope(id, type).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        val dialog = TipDialog()
                        val s = String.format("您收到一个%.2f元的打车红包，已经放入钱包，下次打车可抵扣金额", money)
                        dialog.arguments = bundleOf("msg" to s, "ok" to "确定", "isAlert" to true)
                        dialog.show(supportFragmentManager, "red")
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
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

    /**
     * For a cancellation fee, only the title and complaint button are updated locally. Otherwise
     * the order is reloaded so setStateUI redraws it.
     */
    override fun onPaySuccess() {
        myToast("支付成功")
        setResult(Activity.RESULT_OK)
        gone(tv_action)
        // This checks the state stored before payment, because onResume does not replace order
        // with the re-queried data.
        if (order != null && order!!.state == 12) {
            setTitle("已取消")
            gone(titleBar.getRightButton(0))
        } else {
            showDialog()
            getData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isGotoWx) {
            isGotoWx = false
            HttpManager.queryOrderInfo(id, type).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Order>(this@OrderDetailActivity) {
                        override fun onSuccess(msg: String?, data: Order?) {
                            // An unchanged state is reported as a failed payment. For example, a
                            // state-7 order that now reads 8 goes to onPaySuccess, which reloads
                            // the order.
                            if (data?.state == order?.state) myToast("支付失败") else onPaySuccess()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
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
    }

    override fun onPayCancel() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in initView, so a finished activity receives no further
        // pay results.
        PayUtil.removePayListener(this)
    }

    /**
     * The share callbacks do nothing, so the share outcome does not affect the reward flow.
     */
    override fun onResult(p0: SHARE_MEDIA?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }
}
