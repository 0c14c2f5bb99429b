/*
 * SpecialSuggestDialog uses it and sends the fixed string "ok".
 */
package com.lanberio.user.interfaces

/**
 * Hands one string result back from a dialog.
 */
interface StringCallback {
    fun onRlt(rlt: String)
}
