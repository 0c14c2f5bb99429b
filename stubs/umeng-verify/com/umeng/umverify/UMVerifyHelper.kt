// Stand-in for Umeng verify's one-tap sign-in: no carrier sign-in runs here, so getLoginToken answers failure
// (code "600011") to the token listener on the main thread and the app falls back to its own login screen.
package com.umeng.umverify

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import com.umeng.umverify.view.UMAuthUIConfig
import org.json.JSONObject

class UMVerifyHelper private constructor() {
    private var listener: UMTokenResultListener? = null

    fun setAuthSDKInfo(secret: String) {
    }

    fun addAuthRegisterXmlConfig(config: UMAuthRegisterXmlConfig) {
    }

    fun removeAuthRegisterXmlConfig() {
    }

    fun removeAuthRegisterViewConfig() {
    }

    fun setAuthUIConfig(config: UMAuthUIConfig) {
    }

    /**
     * The timeout is ignored and the failure is posted at once; the real SDK may wait up to that
     * timeout for a carrier answer.
     */
    fun getLoginToken(context: Context, timeout: Int) {
        val l = listener ?: return
        val failure = JSONObject().put("code", "600011").put("msg", "one-tap sign-in is not available").toString()
        Handler(Looper.getMainLooper()).post { l.onTokenFailed(failure) }
    }

    fun quitLoginPage() {
    }

    fun hideLoginLoading() {
    }

    companion object {
        private val instance = UMVerifyHelper()

        fun getInstance(context: Context, listener: UMTokenResultListener?): UMVerifyHelper {
            instance.listener = listener
            return instance
        }
    }
}
