/*
 * Saves the user's emergency contact. The save button checks for a name, a valid phone and a phone
 * different from the user's own, then posts them with setEmergency. On success the new contact
 * goes into OkApplication.emergency and into MainActivity's cached userInfo, so other screens show
 * it without reloading, and RESULT_OK is returned. The class is open so that EditEmergencyActivity
 * can reuse the same flow with a filled-in form.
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
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_emergency.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Sets the emergency contact (extras "name", "phone": the current contact, "myPhone": the user's
 * own number, which cannot be the contact). EditEmergencyActivity is the same form filled in.
 */
open class SetEmergencyActivity : TransparentStatusBarActivity() {
    /**
     * The default is empty when the extra is missing, so the own-number check then lets every
     * valid phone through.
     */
    private val myPhone by lazy { intent.getStringExtra("myPhone") ?: "" }

    override fun setContentView(): Int = R.layout.activity_emergency

    override fun initView() {
        setTitle("设置紧急联系人")
    }

    override fun initClick() {
        tv_action.onClick {
            val name = et_name.text.toString().trim()
            val phone = et_phone.text.toString().trim()
            if (name.isEmpty()) {
                myToast("请输入紧急联系人姓名")
                return@onClick
            }
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            if (phone == myPhone) {
                myToast("紧急联系人不能是本人")
                return@onClick
            }
            showDialog()
            HttpManager.setEmergency(name, phone)
                    .defaultScheduler()
                    .subscribe(ActivitySubscriber({ _, _ ->
                        OkApplication.emergency = phone
                        // copy keeps the other fields of userInfo. When there is no live
                        // MainActivity or no userInfo, nothing changes.
                        MainActivity.live?.let {
                            it.userInfo = it.userInfo?.copy(emergencyContact = name, emergencyContactNumber = phone)
                        }
                        myToast("保存成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, this@SetEmergencyActivity, true, this@SetEmergencyActivity))
        }
    }
}
