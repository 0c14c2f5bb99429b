// Replacement for cn.sinata.xldutils.fragment.BaseFragment: inflates contentViewId() and calls onFirstVisibleToUser() once, when first shown.
package cn.sinata.xldutils.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment(), RequestHelper {

    private val xldDisposables = CompositeDisposable()
    private var xldProgress: ProgressDialog? = null
    private var xldFirstVisibleDone = false
    private var xldResumed = false

    abstract fun contentViewId(): Int

    /** Called once, after the view exists, the first time the fragment is visible to the user. */
    open fun onFirstVisibleToUser() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onResume() {
        super.onResume()
        xldResumed = true
        xldCheckFirstVisible()
    }

    override fun onPause() {
        super.onPause()
        xldResumed = false
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        xldCheckFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        xldCheckFirstVisible()
    }

    @Suppress("DEPRECATION")
    private fun xldCheckFirstVisible() {
        if (!xldFirstVisibleDone && view != null && xldResumed && userVisibleHint && !isHidden) {
            xldFirstVisibleDone = true
            onFirstVisibleToUser()
        }
    }

    fun showDialog() {
        val context = context ?: return
        val dialog = xldProgress ?: ProgressDialog(context).also {
            it.setCancelable(false)
            xldProgress = it
        }
        dialog.setMessage("加载中...")
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        xldProgress?.let { if (it.isShowing) it.dismiss() }
    }

    /** Called when the server says the login has expired; by default the host activity handles it. */
    open fun gotoLogin() {
        (activity as? BaseActivity)?.gotoLogin()
    }

    override fun onBindHelper(disposable: Disposable) {
        xldDisposables.add(disposable)
    }

    override fun onDestroyView() {
        dismissDialog()
        xldProgress = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        xldDisposables.dispose()
        super.onDestroy()
    }
}
