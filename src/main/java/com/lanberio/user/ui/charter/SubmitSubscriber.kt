/*
 * Finishes an order submit. Success re-enables the action button and shows the shared success
 * dialog, whose dismissal resets the form. Code 600 clears the saved login keys and goes to login;
 * other errors get the default handling and also re-enable the button.
 */
package com.lanberio.user.ui.charter

import android.widget.TextView

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.lanberio.user.R

class SubmitSubscriber(private val charter: CharterFragment):ResultDataSubscriber<Any>(charter){
   override fun onSuccess(msg: String?, data: Any?) {
       charter.dismissDialog()
        charter.requireView().findViewById<TextView>(R.id.tv_action).isEnabled=true
        // Skips the show if the dialog is already added, so a repeated success cannot add it
        // twice; showing is allowed after the state is saved.
        if (!charter.successDialog.isAdded)
        charter.successDialog.showAllowingStateLoss(charter.childFragmentManager,"suc")
    }

    override fun isShowToast() = true
    override fun onError(code: Int, msg: String) {
        charter.dismissDialog()
        if (code==600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            charter.gotoLogin()
        }else {
            super.onError(code,msg)
            charter.requireView().findViewById<TextView>(R.id.tv_action).isEnabled=true
        }
    }
}
