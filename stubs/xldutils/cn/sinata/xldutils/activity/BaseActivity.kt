// Replacement for cn.sinata.xldutils.activity.BaseActivity: AppCompatActivity with a progress dialog and request disposal.
package cn.sinata.xldutils.activity

import android.app.ProgressDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity(), RequestHelper {

    private val xldDisposables = CompositeDisposable()
    private var xldProgress: ProgressDialog? = null

    fun showDialog(msg: String = "加载中...") {
        if (isFinishing) return
        val dialog = xldProgress ?: ProgressDialog(this).also {
            it.setCancelable(false)
            xldProgress = it
        }
        dialog.setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        xldProgress?.let { if (it.isShowing) it.dismiss() }
    }

    /** Called when the server says the login has expired; apps open their login screen here. */
    open fun gotoLogin() {
    }

    override fun onBindHelper(disposable: Disposable) {
        xldDisposables.add(disposable)
    }

    fun hideInputMethod() {
        val token = currentFocus?.windowToken ?: window.decorView.windowToken
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    override fun onDestroy() {
        dismissDialog()
        xldDisposables.dispose()
        super.onDestroy()
    }
}
