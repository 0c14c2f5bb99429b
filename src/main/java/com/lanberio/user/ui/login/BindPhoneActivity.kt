package com.lanberio.user.ui.login

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_phone_code.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Binds a phone to an account that has none (SP noPhone), with an SMS code (SMS type 2).
 */
class BindPhoneActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_phone_code

    override fun initView() {
        setTitle("绑定手机号")
        tv_action.text = "绑定"
    }

    override fun initClick() {
        tv_get_code.onClick {
            val phone = et_phone.text.toString().trim()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            sendCode(phone, 2)
        }
        tv_action.onClick {
            val phone = et_phone.text.toString().trim()
            val code = et_code.text.toString().trim()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            if (code.isEmpty()) {
                myToast("请输入验证码")
                return@onClick
            }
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
}
