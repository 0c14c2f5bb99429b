/*
 * Shows the current phone number masked and opens ModifyPhoneActivity, passing the number under
 * the "myPhone" key. Any RESULT_OK that comes back is handed to this activity's caller with its
 * data, and the activity finishes. Unlike AccountSafeActivity, the request code is not checked.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.hidePhone
import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class ChangePhoneActivity : TransparentStatusBarActivity() {
    private lateinit var phone:String
    override fun setContentView(): Int = R.layout.activity_change_phone

    override fun initView() {
        setTitle("修改手机号")
        // One let block stores the extra in phone and builds the masked text, so the click handler
        // can read phone later.
        intent.getStringExtra("phone").let { phone=it
            tv_phone.text="您当前的手机号为${it.hidePhone()}"}
    }

    override fun initClick() {
        tv_action.onClick { startActivityForResult<ModifyPhoneActivity>(1, "myPhone" to phone) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result on lets AccountSafeActivity see RESULT_OK for its request code 1 and
        // close too.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }


}
