/*
 * Changes the password in two steps on one screen. The first press of the action button checks the
 * SMS code against the phone, and once that succeeds the same button sets the new password. The
 * verified flag picks the step. After verification the code field is locked, the resend button is
 * hidden and the password field appears, so the code cannot change after the server accepted it.
 * The phone always comes from the extra and is never typed by the user.
 */
package com.lanberio.user.ui.mine

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.hidePhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.login.sendCode
import kotlinx.android.synthetic.main.activity_verify_pwd.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Changing the password: first an SMS code (SMS type 4) sent to "phone" is checked, then the new
 * password is set.
 */
class VerifyPhoneForUpdatePwdActivity : TransparentStatusBarActivity() {
    private val phone by lazy { intent.getStringExtra("phone") ?: "" }
    /** True once the code was accepted and the new password is asked for. */
    private var verified = false

    override fun setContentView(): Int = R.layout.activity_verify_pwd

    override fun initView() {
        setTitle("修改密码")
        tv_phone.text = "验证码将发送至${phone.hidePhone()}"
    }

    override fun initClick() {
        tv_get_code.onClick {
            // The code always goes to the extra's phone, not to a typed number.
            sendCode(phone, 4)
        }
        tv_action.onClick {
            if (verified) updatePassword() else checkCode()
        }
    }

    private fun checkCode() {
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            myToast("请输入验证码")
            return
        }
        showDialog()
        HttpManager.checkCode(code, phone)
                .defaultScheduler()
                .subscribe(ActivitySubscriber({ _, _ ->
                    verified = true
                    // Locking the field keeps the shown code equal to the one the server accepted.
                    et_code.isEnabled = false
                    tv_get_code.gone()
                    et_pwd.visible()
                }, this@VerifyPhoneForUpdatePwdActivity, true, this@VerifyPhoneForUpdatePwdActivity))
    }

    private fun updatePassword() {
        // The password is not trimmed, so spaces count as part of it; only an empty field is
        // rejected.
        val password = et_pwd.text.toString()
        if (password.isEmpty()) {
            myToast("请输入新密码")
            return
        }
        showDialog()
        HttpManager.updatePassword(password)
                .defaultScheduler()
                .subscribe(ActivitySubscriber({ _, _ ->
                    myToast("密码修改成功")
                    // The screen closes without setResult, so the caller receives no result code.
                    finish()
                }, this@VerifyPhoneForUpdatePwdActivity, true, this@VerifyPhoneForUpdatePwdActivity))
    }
}
