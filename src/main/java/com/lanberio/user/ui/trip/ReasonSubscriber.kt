/*
 * Loads CarPrice items into MapTripFragment.reasons and opens the reason dialog only when
 * showReason is true. The same subscriber can therefore fetch silently or fetch and show. A null
 * payload leaves the earlier reasons in place. Every error dismisses the loading dialog, and code
 * 600 also clears the session.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.network.entity.CarPrice

class ReasonSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment,
        private val showReason: Boolean
) : ResultDataSubscriber<ArrayList<CarPrice>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
        fragment.dismissDialog()
        data?.let {
            // The list is replaced before showReasonDialog runs, so the dialog reads the new
            // items.
            tripFragment.reasons.clear()
            tripFragment.reasons.addAll(it)
            if (showReason) {
                tripFragment.showReasonDialog()
            }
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
            // Other errors go only to the base handling; the reasons list is left as it was.
            super.onError(code, msg)
        }
    }

}
