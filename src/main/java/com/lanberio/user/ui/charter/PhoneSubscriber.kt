/*
 * Fills the dispatch phone line from the phone list query and makes the line dial that number when
 * tapped. Errors follow the same path as the other subscribers: code 600 clears the saved login
 * keys and goes to login, and other codes get the default handling.
 */
package com.lanberio.user.ui.charter

import android.widget.TextView

import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanberio.user.R
import com.lanberio.user.network.entity.Phone

import org.jetbrains.anko.sdk27.coroutines.onClick

class PhoneSubscriber(private val charter: CharterFragment):ResultDataSubscriber<ArrayList<Phone>>(charter){
    override fun onSuccess(msg: String?, data: ArrayList<Phone>?) {
        charter.dismissDialog()
        data?.run {
            // Only entries with type 3 are used. Each match overwrites the text and the click
            // handler, so the last match wins, and with no match the line is left as it was.
            for (phone in filter { it.type==3 }) {
                charter.requireView().findViewById<TextView>(R.id.tv_phone).text="包车调度电话：%s".format(phone.phone)
                charter.requireView().findViewById<TextView>(R.id.tv_phone).onClick {
                    callPhone(charter,phone.phone)
                }
            }
        }
    }

    override fun isShowToast() = true
    override fun onError(code: Int, msg: String) {
        charter.dismissDialog()
        if (code==600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            charter.gotoLogin()
        }else
            super.onError(code,msg)
    }
}
