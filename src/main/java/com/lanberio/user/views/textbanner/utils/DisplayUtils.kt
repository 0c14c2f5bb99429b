/*
 * Turns dp values into whole device pixels using the screen density.
 */
package com.lanberio.user.views.textbanner.utils

import android.content.Context

object DisplayUtils {
    /**
     * dp to whole pixels, rounded: 8 dp at density 3 gives 24.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
