// Stand-in for UltimateBar: immersionBar() makes the status bar transparent with the content laid out under it;
// statusDark(true) asks for dark status bar icons.
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

class UltimateBar private constructor(private val activity: Activity, private val statusDark: Boolean) {

    fun immersionBar() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (statusDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    class Builder(private val activity: Activity) {
        private var statusDark = false

        fun statusDark(dark: Boolean): Builder {
            statusDark = dark
            return this
        }

        fun create() = UltimateBar(activity, statusDark)
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
