// Replacement for cn.sinata.xldutils.application.BaseApplication: opens SPUtils on getSPName() and starts Fresco.
package cn.sinata.xldutils.application

import android.app.Application
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SPUtils.init(this, getSPName())
        // pictures are held in Java buffers: Fresco's native memory needs its own .so files
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
    }

    /** Name of the SharedPreferences file SPUtils works on. */
    open fun getSPName(): String = packageName
}
