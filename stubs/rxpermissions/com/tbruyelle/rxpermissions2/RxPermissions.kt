// Stand-in for RxPermissions: checks permissions with ContextCompat and, when one is missing, asks for them
// through the activity's result registry (ActivityCompat.requestPermissions underneath), then answers the check.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    private fun granted(permissions: Array<out String>) =
            permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * With no permissions this stub emits true and completes, while RxPermissions throws
     * IllegalArgumentException when request is called without at least one permission.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (granted(permissions)) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register("RxPermissions#" + nextKey++,
                ActivityResultContracts.RequestMultiplePermissions()) {
            launcher?.unregister()
            emitter.onNext(granted(permissions))
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    companion object {
        private var nextKey = 0
    }
}
