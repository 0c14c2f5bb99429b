/*
 * Reuses the login screen's phone-and-code form to bind a phone, overriding the SMS type, the
 * title and button text, and submit. A successful bind removes noPhone from storage, sets
 * OkApplication.phone, asks a live main window to reload the user, shows a toast and closes. The
 * progress dialog is shown before the request.
 */
package com.lanberio.user.ui.login

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.lanberio.user.OkApplication
import com.lanberio.user.network.ActivitySubscriber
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
                .subscribe(ActivitySubscriber({ _, _ ->
                    SPUtils.instance().remove("noPhone").apply()
                    OkApplication.phone = phone
                    MainActivity.live?.refreshInfo()
                    myToast("绑定成功")
                    finish()
                }, this@BindPhoneActivity, true, this@BindPhoneActivity))
    }
}
