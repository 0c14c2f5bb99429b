/*
 * Reuses the parent's form, checks and save, changing only the title and filling the fields from
 * the "name" and "phone" extras; super.initView is not called, so the parent's title is never set.
 */
package com.lanberio.user.ui.mine

import kotlinx.android.synthetic.main.activity_emergency.*

/**
 * Changes the emergency contact: the form of SetEmergencyActivity, filled with the current one.
 */
class EditEmergencyActivity : SetEmergencyActivity() {
    override fun initView() {
        setTitle("编辑紧急联系人")
        et_name.setText(intent.getStringExtra("name"))
        et_phone.setText(intent.getStringExtra("phone"))
    }
}
