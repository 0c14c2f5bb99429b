/*
 * Shows a paged list of the user's orders for one order type, loaded from HttpManager.myOrderList
 * into the shared datas list that the adapter draws. Pull-to-refresh and load-more change page and
 * call getData, which replaces the list on page 1 and appends to it on later pages. Tapping a row
 * opens a screen chosen by order type and state, always with request code 1, and a RESULT_OK
 * return reloads page 1. For logistics orders the adapter also offers pay and cancel. Pay reads
 * the balance, shows PayDialog and passes the chosen way to pay. A balance payment, a return from
 * the WeChat mini program and PayUtil's onPaySuccess each reload page 1.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.lanberio.user.R
import com.lanberio.user.dialog.PayDialog
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.network.entity.UserInfo
import com.lanberio.user.ui.crosscity.PayCrossActivity
import com.lanberio.user.ui.mine.adapter.LogisticsAdapter
import com.lanberio.user.ui.mine.adapter.TripOrderAdapter
import com.lanberio.user.ui.trip.OrderCancelDetailActivity
import com.lanberio.user.ui.trip.OrderDetailActivity
import com.lanberio.user.ui.trip.OrderDetailWithMapActivity
import com.lanberio.user.ui.trip.TripActivity
import com.lanberio.user.utils.pay.PayListener
import com.lanberio.user.utils.pay.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class TripOrderFragment : BaseFragment(), PayListener {

    /**
     * Read from the arguments set by newInstance, falling back to TYPE_TAXI when the arguments or
     * the key are missing; being lazy, it is fixed after the first read.
     */
    private val type by lazy { arguments?.getInt("type", TYPE_TAXI) ?: TYPE_TAXI }
    /**
     * Resolved lazily from the inflated view, so it may only be read once the view exists;
     * onFirstVisibleToUser is its first reader.
     */
    private val lvList by lazy { view?.findViewById<android.view.View>(R.id.lvCar) as SwipeRefreshRecyclerLayout }
    /**
     * The one list shared with the adapter; getData, cancelCharterOrder and every click handler
     * index into it, so it is changed in place and never replaced.
     */
    private val datas = arrayListOf<Order>()
    /**
     * Built once from type: logistics orders get a LogisticsAdapter with pay and cancel callbacks,
     * and every other type gets a TripOrderAdapter over the same datas list.
     */
    private val adapter by lazy {
        when(type){
            TYPE_TAXI, TYPE_CHARTER ->{
                TripOrderAdapter(datas)
            }
            TYPE_CROSS->{
                TripOrderAdapter(datas)
            }
            TYPE_SPECIAL ->{
                TripOrderAdapter(datas)
            }
            TYPE_LOGISTICS ->{
                LogisticsAdapter(datas, object :LogisticsAdapter.ClickCallback{
                    override fun onPay(index: Int) {
                        // Fetches fresh user info first so the pay dialog can show the current
                        // balance; the loading dialog stays up until the reply arrives.
                        showDialog()
                        HttpManager.queryUserInfo().defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<UserInfo>(this@TripOrderFragment) {
                                override fun onSuccess(msg: String?, data: UserInfo?) {
                                    dismissDialog()
                                    // A null body shows no pay dialog; the loading dialog has
                                    // already been dismissed.
                                    data?.let {
                                        val order = datas[index]
                                        val dialog = PayDialog().apply {
                                            // Orders in state 8 are charged differenceMoney
                                            // instead of orderMoney; a state 8 order with
                                            // differenceMoney 5 opens the dialog with money 5,
                                            // whatever its orderMoney is.
                                            arguments = bundleOf("money" to if (order.state == 8) order.differenceMoney else order.orderMoney,
                                                "isLogistics" to true, "balance" to it.balance)
                                            setCallback(object : PayDialog.Callback {
                                                override fun onClose() {
                                                }

                                                // couponId is not used here; only the chosen way and
                                                // the row index go on to pay.
                                                override fun onOk(way: Int, couponId: Int) {
                                                    pay(way, index)
                                                    dismiss()
                                                }
                                            })
                                        }
                                        dialog.show(fragmentManager!!, "pay")
                                    }

                                }

                                override fun onError(code: Int, msg: String) {
                                    dismissDialog()
                                    // Code 600 clears the stored token, userId and noPhone and
                                    // sends the user to login; every other code gets the default
                                    // error handling.
                                    if (code == 600) {
                                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                        gotoLogin()
                                    } else {
                                        super.onError(code, msg)
                                    }
                                }
                            })
                    }

                    override fun onCancel(index: Int) {
                        // Cancelling asks for confirmation first; see cancelCharterOrder.
                        cancelCharterOrder(index)
                    }
                })
            }
            else ->{
                TripOrderAdapter(datas)
            }
        }

    }

    override fun contentViewId() = R.layout.base_recyclerview_layout

    /**
     * Number of the page to request next; onRefresh and every reload set it to 1, and onLoadMore
     * raises it before calling getData.
     */
    var page = 1
    /**
     * Set just before the mini program is launched; onResume reads and clears it so that the list
     * reloads once on return.
     */
    private var isGotoWx = false //是否通过微信小程序支付

    /**
     * All list wiring happens here, when the fragment first becomes visible, and this is also
     * where lvList and adapter are first built; the first getData runs with page 1.
     */
    override fun onFirstVisibleToUser() {
        lvList.layoutManager = LinearLayoutManager(activity)
        lvList.adapter = adapter
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // From page 2, a load-more asks for page 3; if that fails, getData's error path
                // steps page back to 2.
                page++
                getData()
            }
        })
        // Shows the spinner for the first load; getData's success path and its non-600 error path
        // turn it off.
        lvList.setRefreshing(true)
        getData()
        // Rows open a screen chosen by order type and state, always with request code 1 so that
        // onActivityResult can reload; a type with no branch here, such as TYPE_LOGISTICS, opens
        // nothing.
        adapter.setOnItemClickListener { view, position ->
            val order = datas[position]
            when(type){
                TYPE_SPECIAL,
                TYPE_TAXI,
                TYPE_CHARTER ->{
                    // States 1 to 6 and 11 go to TripActivity, 7 and 12 to OrderDetailActivity, 10
                    // and 13 to OrderCancelDetailActivity, and any other state, such as 8, to
                    // OrderDetailWithMapActivity.
                    when(order.state){
                        in 1..6 ->{
                            startActivityForResult(
                                Intent(requireActivity(), TripActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        7,12 ->{
                            startActivityForResult(
                                Intent(requireActivity(), OrderDetailActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        10,13 ->{
                            startActivityForResult(
                                Intent(requireActivity(), OrderCancelDetailActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )

                        }
                        11 ->{
                            startActivityForResult(
                                Intent(requireActivity(), TripActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        else ->{
                            startActivityForResult(
                                Intent(requireActivity(), OrderDetailWithMapActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                    }
                }
                TYPE_CROSS ->{
                    // Unlike the branch above, state 7 opens PayCrossActivity with only the id,
                    // and states 12 and 13 fall through to OrderDetailWithMapActivity.
                    when(order.state){
                        in 1..6 ->{
                            startActivityForResult(
                                Intent(requireActivity(), TripActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        7 ->{
                            startActivityForResult(
                                Intent(requireActivity(), PayCrossActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                }, 1
                            )
                        }
                        10 ->{
                            startActivityForResult(
                                Intent(requireActivity(), OrderCancelDetailActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        11 ->{
                            startActivityForResult(
                                Intent(requireActivity(), TripActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                        else ->{
                            startActivityForResult(
                                Intent(requireActivity(), OrderDetailWithMapActivity::class.java).apply {
                                    putExtra("id", order.orderId)
                                    putExtra("type", order.orderType)
                                }, 1
                            )
                        }
                    }
                }
            }

        }
        // Only the logistics list listens for payment results, since only its adapter has a pay
        // callback.
        if (type == TYPE_LOGISTICS) PayUtil.addPayListener(this)
    }

    /**
     * Asks for the current page of this order type; on success the spinner and loading dialog are
     * turned off before the list is changed.
     */
    private fun getData() {
        HttpManager.myOrderList(page, type).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Order>>(this@TripOrderFragment) {
                override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                    dismissDialog()
                    lvList.setRefreshing(false)
                    // Page 1 replaces the list and later pages append to it; the clear happens
                    // even when data is null, which leaves an empty list.
                    if (page == 1) datas.clear()
                    data?.let {
                        datas.addAll(it)
                        // If the whole list is empty, the no-data text is shown; if the list has
                        // rows but this batch is empty, the no-more text is shown, as when page 3
                        // returns nothing while 20 orders are held.
                        if (datas.isEmpty()) {
                            lvList.setLoadMoreText("暂无数据")
                        } else {
                            if (it.isEmpty()) lvList.setLoadMoreText("没有更多")
                        }
                    }
                    // A full redraw is used because the list may have been cleared and refilled.
                    adapter.notifyDataSetChanged()
                }

                // Code 600 is handled as in the adapter callbacks; for any other code the spinner
                // is turned off.
                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    if (code == 600) {
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        // A failed load-more is asked again for the same page.
                        if (page > 1) page--
                        lvList.setRefreshing(false)
                    }

                }
            })
    }

    /**
     * Pays the order at position by way. Way 1 launches the WeChat mini program. Any other way
     * asks the server first, then treats 2 as Alipay using the returned data and 3 as a balance
     * payment that is already done.
     */
    fun pay(way: Int,position: Int){
        val order = datas[position]
        if (way == 1) {
            //微信小程序支付
            val api = WXAPIFactory.createWXAPI(activity,"YOUR_WX_APP_ID")
            val req = WXLaunchMiniProgram.Req().apply {
                userName = "YOUR_MINI_PROGRAM_ID"
                // The mini program gets the order id, the order type, a type of 5 for state 8
                // orders and 1 otherwise, and the stored userId as uid.
                path = "/pages/appPay/appPay?orderId=${order.orderId}&orderType=${order.orderType}&type=${if (order.state == 8) 5 else 1}&userType=1&uid=${SPUtils.instance().getInt("userId")}&content="
                miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            }
            // Set before sendReq so that the onResume after coming back from WeChat reloads the
            // list.
            isGotoWx = true
            api.sendReq(req)
        } else {
            // State 8 orders pay through the spread endpoint; all other orders go through
            // payTaxiOrder with TYPE_LOGISTICS passed in.
            if (order.state == 8) {
                //物流的补差价
                HttpManager.payOrderLogisticsSpread(order.orderId, way).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this@TripOrderFragment) {
                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            // Way values other than 2 and 3 end here with no further action.
                            when (way) {
                                2 -> {
                                    //支付宝支付
                                    PayUtil.aliPay(activity!!, data!!)
                                }
                                3 -> {
                                    //余额支付成功
                                    onPaySuccess()
                                }
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            if (code == 600) {
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            } else {
                                super.onError(code, msg)
                            }
                        }
                    })

            } else {
                // Its success and error handling are the same as in the spread branch above.
                HttpManager.payTaxiOrder(order.orderId, way, TYPE_LOGISTICS).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this@TripOrderFragment) {
                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            when (way) {
                                2 -> {
                                    //支付宝支付
                                    PayUtil.aliPay(activity!!, data!!)
                                }
                                3 -> {
                                    //余额支付成功
                                    onPaySuccess()
                                }
                            }
                        }
                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            if (code == 600) {
                                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                gotoLogin()
                            } else {
                                super.onError(code, msg)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Shows a TipDialog for confirmation; only onOk sends cancelOrder with the row's orderId and
     * orderType.
     */
    fun cancelCharterOrder(position: Int) {
        TipDialog().apply {
            arguments = bundleOf("msg" to "是否确认取消订单？")
            setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    showDialog()
                    HttpManager.cancelOrder(datas[position].orderId, datas[position].orderType).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@TripOrderFragment) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                dismissDialog()
                                // The row is updated in place instead of reloaded: orderType 6
                                // becomes state 3 and any other type becomes state 10, and only
                                // that item is redrawn.
                                datas[position].state = if (datas[position].orderType == 6) 3 else 10
                                adapter.notifyItemChanged(position)
                            }

                            override fun onError(code: Int, msg: String) {
                                dismissDialog()
                                if (code == 600) {
                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                }
                            }
                        })
                }
            })
        }.show(fragmentManager!!, "cancel")
    }

    /**
     * Called by PayUtil for the logistics list and called directly after a balance payment; it
     * reloads from page 1 with the spinner shown.
     */
    override fun onPaySuccess() {
        lvList.setRefreshing(true)
        page = 1
        getData()
    }

    /**
     * A cancelled payment leaves the list as it is.
     */
    override fun onPayCancel() {
    }

    /**
     * Every screen opened from a row uses request code 1, so only resultCode is checked; RESULT_OK
     * reloads page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            lvList.setRefreshing(true)
            page = 1
            getData()
        }
    }

    /**
     * Reloads once after coming back from the mini program; clearing the flag first stops later
     * resumes from reloading.
     */
    override fun onResume() {
        super.onResume()
        if (isGotoWx){
            isGotoWx = false
            lvList.setRefreshing(true)
            page = 1
            getData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed for every type, although only the logistics list added itself.
        PayUtil.removePayListener(this)
    }

    companion object {
        /**
         * Values passed as type to myOrderList and to newInstance; the adapter choice and the row
         * click branches switch on them.
         */
        const val TYPE_SPECIAL = 1   //专车订单
        const val TYPE_TAXI = 2      //出租车订单
        const val TYPE_CROSS = 3     //跨城订单
        const val TYPE_LOGISTICS = 4    //物流订单
        const val TYPE_CHARTER = 5     //包车订单

        /**
         * Stores type in the arguments, where the lazy type property reads it.
         */
        fun newInstance(type: Int) = TripOrderFragment().apply { arguments = bundleOf("type" to type) }
    }
}
