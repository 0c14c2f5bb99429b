// Stand-in for Tencent Bugly's crash reporting SDK: the real one uploads reports to its maker's servers, which can't
// be reached here. initCrashReport does nothing.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {
    }
}
