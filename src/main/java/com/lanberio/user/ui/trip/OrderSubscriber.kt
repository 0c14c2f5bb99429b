/*
 * Handles the create-order response for MapTripFragment. A non-null payload re-enables the taxi
 * and special-car buttons, opens TripActivity with the fragment's type and the new order id, and
 * then calls back(). An error other than 600 runs the base handling and re-enables the same
 * buttons. Code 600 clears the session and goes to login without touching them. A null payload
 * only dismisses the dialog.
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

import org.jetbrains.anko.startActivity

class OrderSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment
) : ResultDataSubscriber<JsonObject>(helper) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        fragment.dismissDialog()
        data?.let {
            // Both action buttons are made clickable again before the screen is left.
            tripFragment.requireView().findViewById<TextView>(R.id.tv_action_taxi).isClickable = true
            tripFragment.requireView().findViewById<TextView>(R.id.tv_action_special).isClickable = true
            // The id is read from the response JSON with optInt and passed as an extra together
            // with the fragment's trip type.
            tripFragment.requireActivity().startActivity<TripActivity>("type" to tripFragment.type, "id" to it.optInt("id"))
            tripFragment.back()
        }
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
            tripFragment.requireView().findViewById<TextView>(R.id.tv_action_taxi).isClickable = true
            tripFragment.requireView().findViewById<TextView>(R.id.tv_action_special).isClickable = true
        }
    }

}
