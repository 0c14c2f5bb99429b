/*
 * Writes a fetched Order's route, time, head count, trip reason and passengers into
 * OrderCheckDetailActivity. On error code 600 it clears the stored session and sends the user to
 * login. Both the success and the error path end by closing the activity's dialog.
 */
package com.lanberio.user.ui.trip

import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.R
import com.lanberio.user.network.entity.Order

class OrderCheckDetailSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val view: OrderCheckDetailActivity): ResultDataSubscriber<Order>(helper) {
    override fun onSuccess(msg: String?, data: Order?) {
        data?.let {
            view.findViewById<TextView>(R.id.tv_start).text = it.startAddress
            view.findViewById<TextView>(R.id.tv_end).text = it.endAddress
            view.findViewById<TextView>(R.id.tv_time).text = it.travelTime
            // A peopleNumber of 3 shows as "3人".
            view.findViewById<TextView>(R.id.tv_people_num).text = String.format("%d人", it.peopleNumber)
            view.findViewById<TextView>(R.id.tv_trip_reason).text = it.reasonsTravelName
            // One line per passenger as name(phone): two passengers give two lines, and an empty
            // list gives empty text. The inner `it` shadows the order's `it`.
            view.findViewById<TextView>(R.id.tv_passenger).text = it.orderUserList.joinToString("\n") { String.format("%s(%s)", it.name, it.phone) }
        }
        // Runs whether or not data was null.
        activity.dismissDialog()
    }


    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        // 600: login has expired, clear the session and log in again
        if (code == 600) {
            super.onError(code, "您的身份已过期，请重新登录")
            // The session keys are cleared before gotoLogin, so the next screen does not reuse the
            // expired token.
            SPUtils.instance().remove("token")
                    .remove("userId")
                    .remove("noPhone").apply()
            activity.gotoLogin()
        } else {
            super.onError(code, msg)
        }
        // Called after both branches, so the dialog also closes on the expired-login path.
        activity.dismissDialog()
    }
}
