// Replacement for cn.sinata.xldutils.rxutils.RequestHelper: the screen a request belongs to; it cancels the request when it goes away.
package cn.sinata.xldutils.rxutils

import io.reactivex.disposables.Disposable

interface RequestHelper {
    fun onBindHelper(disposable: Disposable)
}
