/*
 * Handles the notice-list response for MapTripFragment. Only each Message's content is passed to
 * the textBanner2 scroller, and a null list becomes an empty one. Dialog dismissal and the
 * code-600 logout match the other trip requests.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanberio.user.R
import com.lanberio.user.network.entity.Message
import com.lanberio.user.views.textbanner.TextBannerView

/**
 * Puts the notices' texts into the scrolling notice line textBanner2.
 */
class NoticeRequest(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment
) : ResultDataSubscriber<ArrayList<Message>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Message>?) {
        fragment.dismissDialog()
        // A response that arrives after the view is destroyed is ignored, because requireView
        // would throw.
        if (tripFragment.view == null) return
        tripFragment.requireView().findViewById<TextBannerView>(R.id.textBanner2)
                .setDatas((data ?: arrayListOf()).map { it.content })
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
