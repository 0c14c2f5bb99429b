/*
 * Web page screen that restyles the inherited title bar with a white background, a back icon and
 * dark status bar text, and can show an action button that returns RESULT_OK to the caller and
 * closes.
 */
package com.lanberio.user.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cn.sinata.xldutils.activity.WebViewActivity
import cn.sinata.xldutils.visible
import com.github.zackratos.ultimatebar.UltimateBar
import com.lanberio.user.R
import org.jetbrains.anko.find
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class H5Activity : WebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.setTitleColor(R.color.textColor)
        titleBar.setBackgroundColorResource(R.color.white)

        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)

        UltimateBar.with(this).statusDark(true).create().immersionBar()
        val action = find<TextView>(R.id.action)
        // The button is only shown and given a click handler when the caller passed actionEnable
        // as true.
        if (intent.getBooleanExtra("actionEnable", false)) {
            action.visible()
            action.onClick {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
