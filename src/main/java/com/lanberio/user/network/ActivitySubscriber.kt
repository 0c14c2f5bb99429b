/*
 * Wraps ResultDataSubscriber for Activity screens. On success, the caller's lambda runs and then
 * the activity's loading dialog closes. The showToast flag reaches the base class through
 * isShowToast.
 */
package com.lanberio.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

/**
 * description：Activity request subscriber; closes the loading dialog and sends the user to login on code 600 (session expired)
 */
class ActivitySubscriber(private val success: (msg: String?, data: Any?) -> Unit, private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper){
    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onSuccess(msg: String?, data: Any?) {
        // Unlike FragmentSubscriber, the lambda here runs before the loading dialog closes.
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // On code 600 the base handler gets the fixed expiry message instead of the server text,
        // and the stored session keys are cleared before login opens.
        if (code == 600) {
            super.onError(code, "您的身份已过期，请重新登录")
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            activity.gotoLogin()
        } else {
            super.onError(code, msg)
        }
        // This sits outside the if/else, so the dialog closes on every error code.
        activity.dismissDialog()
    }
}
