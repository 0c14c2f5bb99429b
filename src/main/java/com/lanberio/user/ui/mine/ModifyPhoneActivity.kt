/*
 * Moves the account to a new phone number. newPhone checks the field and rejects the current
 * number, and both the send-code button and the submit button go through it, so neither acts on an
 * invalid or unchanged number. Submitting sends the code together with the new number to
 * updatePhone. On success the app-wide phone is updated and the number is handed back to the
 * caller before the screen closes.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.login.sendCode
import kotlinx.android.synthetic.main.activity_phone_code.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Moves the account from "myPhone" to a new phone, proven by an SMS code sent to it (SMS type 3).
 * RESULT_OK carries the new number as "phone".
 */
class ModifyPhoneActivity : TransparentStatusBarActivity() {
    /**
     * The default is empty when the extra is missing, so any valid number then passes the
     * same-number check.
     */
    private val myPhone by lazy { intent.getStringExtra("myPhone") ?: "" }

    override fun setContentView(): Int = R.layout.activity_phone_code

    override fun initView() {
        setTitle("修改手机号")
        et_phone.hint = "请输入新手机号"
    }

    /** The new number, or null (with a toast) when it is not a valid, different phone. */
    private fun newPhone(): String? {
        val phone = et_phone.text.toString().trim()
        if (!phone.isValidPhone()) {
            myToast("请输入正确的手机号")
            return null
        }
        if (phone == myPhone) {
            myToast("新手机号不能与当前手机号相同")
            return null
        }
        return phone
    }

    override fun initClick() {
        tv_get_code.onClick {
            val phone = newPhone() ?: return@onClick
            // The code is sent to the new number, not to myPhone.
            sendCode(phone, 3)
        }
        tv_action.onClick {
            val phone = newPhone() ?: return@onClick
            val code = et_code.text.toString().trim()
            if (code.isEmpty()) {
                myToast("请输入验证码")
                return@onClick
            }
            showDialog()
            HttpManager.updatePhone(code, phone)
                    .defaultScheduler()
                    .subscribe(ActivitySubscriber({ _, _ ->
                        OkApplication.phone = phone
                        myToast("手机号修改成功")
                        // The incoming intent is reused as the result, so the caller's own extras,
                        // such as myPhone, come back together with "phone".
                        setResult(Activity.RESULT_OK, intent.putExtra("phone", phone))
                        finish()
                    }, this@ModifyPhoneActivity, true, this@ModifyPhoneActivity))
        }
    }
}
