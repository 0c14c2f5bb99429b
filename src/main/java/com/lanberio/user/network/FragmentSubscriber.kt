/*
 * This is the Fragment version of ActivitySubscriber, with the fragment as the first constructor
 * argument. On both success and error, it closes the loading dialog first and only then runs the
 * caller's lambda or the error handling. The showToast flag reaches the base class through
 * isShowToast.
 */
package com.lanberio.user.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

/**
 * description：Fragment request subscriber; closes the loading dialog and sends the user to login on code 600 (session expired)
 */
class FragmentSubscriber(private val fragment: BaseFragment, private val success: (msg: String?, data: Any?) -> Unit, private val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper){
    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // The lambda runs after dismissDialog, the reverse of ActivitySubscriber's order.
        success.invoke(msg, data)
    }

    override fun onError(code: Int, msg: String) {
        // The dialog closes before either branch runs, so it is already gone when login opens.
        fragment.dismissDialog()
        // Code 600 never reaches the base handler here; it only clears the stored session keys and
        // opens login.
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            super.onError(code, msg)
        }
    }
}
