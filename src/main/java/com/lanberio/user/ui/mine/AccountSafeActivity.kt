/*
 * Shows the account-security screen for the phone number passed in the "phone" extra and opens the
 * phone-change, password and unregister screens, passing that number to each. When a screen
 * started with request code 1 returns RESULT_OK, this activity hands the same result and data to
 * its own caller and finishes, so a finished phone change or unregister closes this screen as
 * well.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.hidePhone
import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_account_safe.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AccountSafeActivity : TransparentStatusBarActivity() {
    private lateinit var phone:String
    override fun setContentView(): Int = R.layout.activity_account_safe

    override fun initView() {
        setTitle("账户安全")
        // All three click handlers read phone, so it has to be set here before any of them can
        // run.
        phone = intent.getStringExtra("phone")
        tv_phone.hint= phone.hidePhone()
    }

    override fun initClick() {
        ll_change_phone.setOnClickListener { startActivityForResult<ChangePhoneActivity>(1, "phone" to phone) }
        // The password screen is started without a request code, so it never reaches
        // onActivityResult.
        tv_pwd.setOnClickListener { startActivity<VerifyPhoneForUpdatePwdActivity>("phone" to phone) }
        tv_unregister.onClick { startActivityForResult<UnregisterActivity>(1,"phone" to phone) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(resultCode, data)
            finish()
        }
    }
}
