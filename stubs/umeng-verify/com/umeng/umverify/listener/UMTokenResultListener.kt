// Stand-in for Umeng verify's token listener; each answer is a JSON string.
package com.umeng.umverify.listener

interface UMTokenResultListener {
    fun onTokenSuccess(s: String)
    fun onTokenFailed(s: String)
}
