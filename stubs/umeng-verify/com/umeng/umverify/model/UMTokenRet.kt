// Stand-in for Umeng verify's token result: fromJson reads "code" and "token" from a listener's JSON string.
package com.umeng.umverify.model

import org.json.JSONObject

class UMTokenRet(val code: String?, val token: String?) {
    companion object {
        fun fromJson(json: String): UMTokenRet {
            val obj = JSONObject(json)
            return UMTokenRet(obj.optString("code", null), obj.optString("token", null))
        }
    }
}
