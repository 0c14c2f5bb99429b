/*
 * Collects a passenger's name and phone for an order made for someone else. It returns them to the
 * caller as the name and phone extras with RESULT_OK.
 */
package com.lanberio.user.ui.trip

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order_other.*

//代叫：填写乘车人，结果带回 name、phone
class OrderOtherActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int = R.layout.activity_order_other

    override fun initView() {
        setTitle("乘车人")
        // Only a passenger already chosen (with a phone) is filled in; the caller's name may be
        // its placeholder label otherwise.
        val phone = intent.getStringExtra("phone")
        if (!phone.isNullOrEmpty()) {
            et_name.setText(intent.getStringExtra("name"))
            et_phone.setText(phone)
        }
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // The name is checked first, then the phone. The first failure shows a toast and keeps
            // the screen open.
            val name = et_name.text.toString().trim()
            if (name.isEmpty()) {
                myToast("请输入姓名")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString().trim()
            if (!phone.isValidPhone()) {
                myToast("请填写正确的手机号")
                return@setOnClickListener
            }
            // Both values are returned trimmed, so surrounding spaces never reach the caller.
            setResult(Activity.RESULT_OK, Intent().putExtra("name", name).putExtra("phone", phone))
            finish()
        }
    }
}
