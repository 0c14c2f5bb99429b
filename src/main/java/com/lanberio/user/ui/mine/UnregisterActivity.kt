/*
 * Shows which account will be unregistered and calls unregister when the user confirms. On success
 * it removes the stored session keys and returns RESULT_OK to the caller.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.hidePhone
import cn.sinata.xldutils.utils.myToast
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_unregister.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Unregisters the account of "phone". On success the stored login is cleared and RESULT_OK goes
 * back.
 */
class UnregisterActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_unregister

    override fun initView() {
        setTitle("注销账号")
        // A missing phone extra becomes an empty string before hidePhone is applied.
        tv_phone.text = "将注销账号${(intent.getStringExtra("phone") ?: "").hidePhone()}"
    }

    override fun initClick() {
        tv_action.onClick {
            // On success the token, userId and noPhone entries are removed, which are the same
            // three keys the trip requests clear on a 600 response.
            showDialog()
            HttpManager.unregister()
                    .defaultScheduler()
                    .subscribe(ActivitySubscriber({ _, _ ->
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        myToast("账号已注销")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, this@UnregisterActivity, true, this@UnregisterActivity))
        }
    }
}
