// Replacement for the top-level helpers of cn.sinata.xldutils: Rx schedulers, view visibility, dialling, error log.
package cn.sinata.xldutils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Work on the io scheduler, results on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Work and results on the io scheduler. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> = subscribeOn(Schedulers.io())

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View?) {
    view?.gone()
}

@JvmName("visibleView")
fun visible(view: View?) {
    view?.visible()
}

@JvmName("invisibleView")
fun invisible(view: View?) {
    view?.invisible()
}

/** Opens the dialer with the number; nothing happens without a number. */
fun Context.callPhone(phone: String?) {
    if (phone.isNullOrEmpty()) return
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    startActivity(intent)
}

fun Fragment.callPhone(phone: String?) {
    activity?.callPhone(phone)
}

@JvmName("callPhoneFrom")
fun callPhone(fragment: Fragment, phone: String?) {
    fragment.callPhone(phone)
}

/** Writes a line to standard error, tagged with the caller's class. */
fun sysErr(tag: Any, msg: Any?) {
    System.err.println("${tag.javaClass.simpleName}: $msg")
}
