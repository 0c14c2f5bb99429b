/*
 * Receives the outcome of each Alipay payment made through PayUtil.
 */
package com.lanberio.user.utils.pay

/**
 * Told on the main thread how an Alipay payment started by PayUtil ended.
 */
interface PayListener {
    fun onPaySuccess()

    fun onPayCancel()
}
