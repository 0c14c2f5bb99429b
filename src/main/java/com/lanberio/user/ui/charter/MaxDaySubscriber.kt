/*
 * Handles the max-days lookup started by a tap on a time field. On success it stores days in
 * charter.maxDay and opens the time dialog for the field that was tapped. Error code 600 clears
 * the saved login keys and sends the user to login.
 */
package com.lanberio.user.ui.charter

import com.google.gson.JsonObject
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt

class MaxDaySubscriber(private val charter: CharterFragment, private val isStart:Boolean):ResultDataSubscriber<JsonObject>(charter){
    override fun onSuccess(msg: String?, data: JsonObject?) {
        charter.dismissDialog()
        data?.run {
            charter.maxDay=optInt("days")
            charter.chooseTime(isStart)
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
