/*
 * Logs the user in with a phone number and an SMS code. sendCode is an extension that any
 * BaseActivity can call to request a code, and LoginActivity checks both fields before it calls
 * codeLogin. Both requests show the base class's progress dialog first and dismiss it in every
 * success and error callback, so the dialog never outlives the call. On success the returned
 * appid, token and user id are written to SPUtils before the heartbeat starts and MainActivity
 * refreshes, so those later steps see the new session. Subclasses change only smsType and submit,
 * and keep the layout and the field checks.
 */
package com.lanberio.user.ui.login

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_phone_code.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/** Sends an SMS code of [type] (1 login, 2 bind, 3 change phone, 4 change password) to [phone]. */
fun BaseActivity.sendCode(phone: String, type: Int) {
    // The dialog is dismissed in both onSuccess and onError below, so a path that skipped either
    // would leave it on screen.
    showDialog()
    HttpManager.sendSms(phone, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    dismissDialog()
                    myToast("验证码已发送")
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    // The dialog goes first, and the failure itself is left to the base
                    // subscriber's handling.
                    super.onError(code, msg)
                }
            })
}

/**
 * Login with the phone number and an SMS code (SMS type 1). On success the login is stored and
 * the screen closes, back to where the user was.
 */
open class LoginActivity : TransparentStatusBarActivity() {
    /** The SMS type of the code this screen sends. */
    protected open val smsType = 1

    override fun setContentView(): Int = R.layout.activity_phone_code

    override fun initView() {
        setTitle("登录")
        tv_action.text = "登录"
    }

    override fun initClick() {
        // Only the phone is checked here, because the code field is not needed to request a code.
        // smsType is used instead of a fixed 1 so that subclasses send their own kind of code.
        tv_get_code.onClick {
            val phone = et_phone.text.toString().trim()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            sendCode(phone, smsType)
        }
        tv_action.onClick {
            val phone = et_phone.text.toString().trim()
            val code = et_code.text.toString().trim()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            // Only emptiness is checked here; whether the code is right is decided by the server.
            if (code.isEmpty()) {
                myToast("请输入验证码")
                return@onClick
            }
            submit(phone, code)
        }
    }

    protected open fun submit(phone: String, code: String) {
        showDialog()
        HttpManager.codeLogin(phone, code)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@LoginActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        // With null data nothing is stored and the screen stays open, although the
                        // dialog is already gone.
                        data?.apply {
                            // Logging in by SMS proves the phone, so there is nothing to bind.
                            SPUtils.instance()
                                    .put("appid", optString("appid"))
                                    .put("token", optString("token"))
                                    .put("userId", optInt("id"))
                                    .put("noPhone", false)
                                    .apply()
                            (application as OkApplication).sendHeart()
                            // These steps run after the session is saved. MainActivity.live is
                            // null when no main screen exists, and the refresh is then skipped.
                            OkApplication.phone = phone
                            MainActivity.live?.refreshInfo()
                            myToast("登录成功")
                            // finish returns to the previous screen instead of opening
                            // MainActivity.
                            finish()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        dismissDialog()
                        super.onError(code, msg)
                    }
                })
    }
}
