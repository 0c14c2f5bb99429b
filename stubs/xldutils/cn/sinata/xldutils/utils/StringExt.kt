// Replacement for cn.sinata.xldutils.utils String helpers: phone check and masking.
package cn.sinata.xldutils.utils

fun String.isValidPhone(): Boolean = isValidPhone(this)

/** "13812345678" -> "138****5678"; shorter texts stay as they are. */
fun String.hidePhone(): String = if (length >= 7) replaceRange(3, 7, "****") else this
