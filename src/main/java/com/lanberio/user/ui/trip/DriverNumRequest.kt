/*
 * Handles the nearby-driver count response for MapTripFragment and writes a label into tv_msg. It
 * dismisses the dialog and logs out on code 600 in the same way as the other trip requests.
 */
package com.lanberio.user.ui.trip

import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt

import com.google.gson.JsonObject
import com.lanberio.user.R

/**
 * Shows the number of idle drivers near the start ("num") on the pin label.
 */
class DriverNumRequest(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment
) : ResultDataSubscriber<JsonObject>(helper) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        fragment.dismissDialog()
        if (tripFragment.view == null) return
        // A null response counts as 0, which selects the no-idle-car text. Any positive num, for
        // example 3, is put into the nearby-cars sentence.
        val num = data?.optInt("num") ?: 0
        tripFragment.requireView().findViewById<TextView>(R.id.tv_msg).text =
                if (num > 0) "附近有${num}辆车，在这里上车" else "附近暂无空闲车辆"
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        // 600: login expired, clear the stored session and log in again
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            super.onError(code, msg)
        }
    }

}
