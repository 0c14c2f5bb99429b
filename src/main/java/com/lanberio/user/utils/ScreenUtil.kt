/*
 * Measures how much of the display's height the system keeps out of the app's usable area.
 */
package com.lanberio.user.utils

import android.app.Activity
import android.util.DisplayMetrics

class ScreenUtil {
    /**
     * Height in px of the navigation bar drawn over the screen: the display's real height less the usable height;
     * 0 without an activity.
     */
    fun getVirtualBarHeight(activity: Activity?): Int {
        val display = activity?.windowManager?.defaultDisplay ?: return 0
        val real = DisplayMetrics()
        display.getRealMetrics(real)
        val usable = DisplayMetrics()
        display.getMetrics(usable)
        // For example, a real height of 2340 px and a usable height of 2208 px give 132.
        return real.heightPixels - usable.heightPixels
    }
}
