/*
 * Runs Alipay payments and sends each outcome to every registered PayListener, whichever screen
 * started the payment.
 */
package com.lanberio.user.utils.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.alipay.sdk.app.PayTask

object PayUtil {
    /**
     * Registration is deduplicated, and a listener stays registered until it is removed, so it
     * hears every later payment.
     */
    private val listeners = ArrayList<PayListener>()

    fun addPayListener(listener: PayListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removePayListener(listener: PayListener) {
        listeners.remove(listener)
    }

    /**
     * Pays the server-signed order string with Alipay off the main thread; resultStatus "9000" is paid, anything
     * else counts as cancelled. Every registered listener is told on the main thread.
     */
    fun aliPay(activity: Activity, orderInfo: String) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            val paid = result["resultStatus"] == "9000"
            Handler(Looper.getMainLooper()).post {
                // A copy is walked, so a listener may remove itself inside its callback without
                // disturbing the loop.
                listeners.toList().forEach { if (paid) it.onPaySuccess() else it.onPayCancel() }
            }
        }.start()
    }
}
