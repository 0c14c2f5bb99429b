package com.lanberio.user.ui.login

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.MainActivity
import kotlinx.android.synthetic.main.activity_phone_code.*

/**
 * Binds a phone to an account that has none (SP noPhone), with an SMS code (SMS type 2).
 */
class BindPhoneActivity : LoginActivity() {
    override val smsType = 2

    override fun initView() {
        setTitle("绑定手机号")
        tv_action.text = "绑定"
    }

    override fun submit(phone: String, code: String) {
        showDialog()
        HttpManager.bindingPhone(code, phone)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@BindPhoneActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        SPUtils.instance().remove("noPhone").apply()
                        OkApplication.phone = phone
                        MainActivity.live?.refreshInfo()
                        myToast("绑定成功")
                        finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        dismissDialog()
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                    }
                })
    }
}
