/*
 * Handles the bottom-ad response for MapTripFragment. On success it sets an AdsAdapter and an
 * AdClickListener on the iv_banner2 banner; on failure it either clears the session and goes to
 * login or leaves the error to the base handler. Both paths dismiss the dialog of the fragment
 * that started the request, and toasts follow the showToast flag.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanberio.user.R
import com.lanberio.user.network.entity.Message
import com.lanberio.user.ui.trip.adapter.AdsAdapter
import com.youth.banner.Banner

/**
 * Shows the bottom ads in the banner iv_banner2; a tap opens the ad as BannerDialog does.
 */
class AdsRequest(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment
) : ResultDataSubscriber<ArrayList<Message>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Message>?) {
        fragment.dismissDialog()
        // The response can arrive after the fragment's view is gone. requireView would then throw,
        // so the result is dropped.
        if (tripFragment.view == null) return
        tripFragment.requireView().findViewById<Banner<Message, AdsAdapter>>(R.id.iv_banner2)
                .setAdapter(AdsAdapter(data ?: arrayListOf()))
                .setOnBannerListener(AdClickListener(tripFragment.requireActivity()))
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
