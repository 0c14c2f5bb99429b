// Replacement for cn.sinata.xldutils.rxutils.ResultDataSubscriber: code 200 goes to onSuccess, any other code and any failure to onError.
package cn.sinata.xldutils.rxutils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.data.ResultData
import io.reactivex.disposables.Disposables
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

abstract class ResultDataSubscriber<T>(private val requestHelper: RequestHelper) : Subscriber<ResultData<T>> {

    override fun onSubscribe(s: Subscription) {
        requestHelper.onBindHelper(Disposables.fromSubscription(s))
        s.request(Long.MAX_VALUE)
    }

    override fun onNext(t: ResultData<T>) {
        if (t.code == 200) onSuccess(t.msg, t.data) else onError(t.code, t.msg ?: "")
    }

    override fun onError(t: Throwable) {
        t.printStackTrace()
        onError(-1, if (t is ResultException) t.message ?: "" else "网络连接失败，请稍后重试")
    }

    override fun onComplete() {
    }

    abstract fun onSuccess(msg: String?, data: T?)

    /** Whether the base onError shows the message as a toast. */
    open fun isShowToast(): Boolean = true

    open fun onError(code: Int, msg: String) {
        val context = when (requestHelper) {
            is Context -> requestHelper
            is Fragment -> requestHelper.context
            else -> null
        }
        if (isShowToast() && context != null && msg.isNotEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
