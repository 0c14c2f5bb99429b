// Replacement for cn.sinata.xldutils.utils.SPUtils: chained SharedPreferences access on the file named by BaseApplication.getSPName().
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences

class SPUtils private constructor(private val sp: SharedPreferences) {

    companion object {
        private var sInstance: SPUtils? = null

        fun init(context: Context, name: String) {
            sInstance = SPUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE))
        }

        fun instance(): SPUtils = sInstance ?: throw IllegalStateException("SPUtils is opened by BaseApplication.onCreate")
    }

    private var editor: SharedPreferences.Editor? = null

    private fun edit(): SharedPreferences.Editor = editor ?: sp.edit().also { editor = it }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getInt(key: String): Int = sp.getInt(key, -1)

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    fun put(key: String, value: String?): SPUtils = apply { edit().putString(key, value) }

    fun put(key: String, value: Int): SPUtils = apply { edit().putInt(key, value) }

    fun put(key: String, value: Boolean): SPUtils = apply { edit().putBoolean(key, value) }

    fun remove(key: String): SPUtils = apply { edit().remove(key) }

    /** Writes the puts and removes chained since the last apply. */
    fun apply() {
        editor?.apply()
        editor = null
    }
}
