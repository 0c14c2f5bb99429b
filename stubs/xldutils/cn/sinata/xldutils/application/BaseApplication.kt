// Replacement for cn.sinata.xldutils.application.BaseApplication: opens SPUtils on getSPName() and starts Fresco.
package cn.sinata.xldutils.application

import android.app.Application
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.backends.pipeline.Fresco

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SPUtils.init(this, getSPName())
        Fresco.initialize(this)
    }

    /** Name of the SharedPreferences file SPUtils works on. */
    open fun getSPName(): String = packageName
}
