// Stand-in for Umeng's analytics SDK (com.umeng.umsdk:common): the real one fails Robolectric's bytecode verification
// and reports to its maker's servers, which can't be reached here. init does nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
    }
}
