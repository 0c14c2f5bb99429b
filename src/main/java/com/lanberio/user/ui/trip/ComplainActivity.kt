/*
 * Lets the user complain about a driver. A radio button is built for each fixed reason, and
 * submitting sends the driver id, the optional free text and the chosen reason's label to
 * complaintService, then closes the screen on success.
 */
package com.lanberio.user.ui.trip

import android.widget.RadioButton
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_complain.*

//投诉司机
class ComplainActivity : TransparentStatusBarActivity() {

    // The id is 0 when the "id" extra is missing.
    private val driverId by lazy { intent.getIntExtra("id", 0) }
    private val reasons = arrayOf("服务态度恶劣", "故意绕路", "迟到或未按约定接驾", "车辆与信息不符", "危险驾驶", "其他")

    override fun setContentView(): Int = R.layout.activity_complain

    override fun initView() {
        setTitle("投诉司机")
        reasons.forEach {
            // Each button is inflated with rg_reason as parent and added to it, so the group
            // tracks which reason is checked.
            val button = layoutInflater.inflate(R.layout.item_complain_reason, rg_reason, false) as RadioButton
            button.text = it
            rg_reason.addView(button)
        }
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // checkedRadioButtonId is -1 when nothing is chosen, so findViewById returns null and
            // reason stays null.
            val reason = rg_reason.findViewById<RadioButton>(rg_reason.checkedRadioButtonId)?.text?.toString()
            if (reason == null) {
                myToast("请选择投诉原因")
                return@setOnClickListener
            }
            showDialog()
            HttpManager.complaintService(driverId, et_content.text.toString().trim(), reason).defaultScheduler()
                    .subscribe(ActivitySubscriber({ _, _ ->
                        myToast("投诉成功")
                        finish()
                    }, this, true, this))
        }
    }
}
