// Stand-in for the Alipay pay step: billing can't run here, so payV2 answers "6001" (cancelled, unpaid)
// unless a test's own call sets PayTask.paid, then "9000" (paid).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    /**
     * Both arguments are ignored; Alipay's payV2 also returns result and memo.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            mapOf("resultStatus" to if (paid) "9000" else "6001")

    companion object {
        var paid = false
    }
}
