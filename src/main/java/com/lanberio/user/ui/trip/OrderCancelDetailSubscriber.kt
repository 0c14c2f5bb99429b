/*
 * Writes a fetched Order into the views of OrderCancelDetailActivity. It also handles the
 * login-expired error. It closes the activity's dialog on both success and error, so the loading
 * state ends whichever way the request finishes.
 */
package com.lanberio.user.ui.trip

import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.R
import com.lanberio.user.network.entity.Order

/**
 * The `view` is looked up with findViewById on every success, so its layout must contain every id
 * used below.
 */
class OrderCancelDetailSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val view: OrderCancelDetailActivity): ResultDataSubscriber<Order>(helper) {
    override fun onSuccess(msg: String?, data: Order?) {
        data?.let {
            // state 13: the order was rejected in review
            view.findViewById<TextView>(R.id.tv_state).text = if (it.state == 13){
                // The label is changed only in the review-rejected case, as a side effect inside
                // the if expression that then yields the state text; in every other state the
                // layout's own label stays.
                view.findViewById<TextView>(R.id.tv_1).text = "失败原因"
                "审核失败"
            }else{
                "已取消"
            }
            view.findViewById<TextView>(R.id.tv_start).text = it.startAddress
            view.findViewById<TextView>(R.id.tv_end).text = it.endAddress
            view.findViewById<TextView>(R.id.tv_time).text = it.travelTime
            // The cases are checked in order, so state 13 wins over any cancelUserType. Values
            // other than 1 or 2 fall through to the dispatch label.
            view.findViewById<TextView>(R.id.tv_side).text = when{
                it.state == 13 -> "部门取消"
                it.cancelUserType == 1 -> "用户取消"
                it.cancelUserType == 2 -> "后台取消"
                else -> "调度取消"
            }
            // Always two decimals, so a value of 12.5 shows as "12.50".
            view.findViewById<TextView>(R.id.tv_money).text = String.format("%.2f",it.cancelMoney)
            view.findViewById<TextView>(R.id.tv_reason).text = it.cancelReason
            // An empty remark shows the placeholder "无" instead of a blank field.
            view.findViewById<TextView>(R.id.tv_describe).text = if (it.cancelRemark.isEmpty()) "无" else it.cancelRemark
        }
        // Runs even when data is null, in which case no view is touched.
        activity.dismissDialog()
    }


    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        // 600: login has expired, clear the session and log in again
        if (code == 600) {
            super.onError(code, "您的身份已过期，请重新登录")
            // The three session keys are removed before gotoLogin, so the login screen starts
            // without the stale token.
            SPUtils.instance().remove("token")
                    .remove("userId")
                    .remove("noPhone").apply()
            activity.gotoLogin()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
