package com.lanberio.user.ui.charter

import android.widget.TextView

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.lanberio.user.R
import com.lanberio.user.ui.H5Activity

import org.jetbrains.anko.support.v4.startActivity

class RuleSubscriber(private val charter: CharterFragment):ResultDataSubscriber<JsonObject>(charter){
    override fun onSuccess(msg: String?, data: JsonObject?) {
        charter.dismissDialog()
        data?.run {
            // This replaces the handler set in onFirstVisibleToUser. The first tap loads the rule
            // and opens it at once; later taps open H5Activity with "content" as the url.
            charter.requireView().findViewById<TextView>(R.id.tv_rule).setOnClickListener {
                charter.startActivity<H5Activity>(
                    "title" to "包车规则",
                    "url" to optString("content")
                )
            }
            charter.requireView().findViewById<TextView>(R.id.tv_rule).performClick()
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
