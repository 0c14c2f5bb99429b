// Replacement for cn.sinata.xldutils.utils helpers: toasts, JsonObject reads, dates, screen width, dialogs.
package cn.sinata.xldutils.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.myToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.myToast(msg: String) {
    context?.myToast(msg)
}

private fun JsonObject.value(key: String): JsonElement? = get(key)?.takeIf { !it.isJsonNull }

/** The member as Int; 0 when absent, null or not a number. */
fun JsonObject.optInt(key: String): Int = try {
    value(key)?.asInt ?: 0
} catch (e: RuntimeException) {
    0
}

/** The member as Double; 0.0 when absent, null or not a number. */
fun JsonObject.optDouble(key: String): Double = try {
    value(key)?.asDouble ?: 0.0
} catch (e: RuntimeException) {
    0.0
}

/** The member as text; "" when absent or null, JSON text for objects and arrays. */
fun JsonObject.optString(key: String): String {
    val v = value(key) ?: return ""
    return if (v.isJsonPrimitive) v.asString else v.toString()
}

/** "yyyy-MM-dd HH:mm:ss" to epoch milliseconds. */
fun String.parserTime(): Long = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(this)!!.time

/** Epoch milliseconds formatted with the pattern. */
fun Long.toTime(pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(this))

fun Fragment.screenWidth(): Int = resources.displayMetrics.widthPixels

/** Shows the dialog even after the host saved its state. */
fun DialogFragment.showAllowingStateLoss(manager: FragmentManager, tag: String?) {
    manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
}

/** Mainland mobile number: 11 digits starting with 1. */
fun isValidPhone(phone: String?): Boolean = phone != null && Regex("^1\\d{10}$").matches(phone)
