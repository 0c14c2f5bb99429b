// Stand-in for Umeng share's PlatformConfig: no share service runs here, so the platform keys are not used.
package com.umeng.socialize

object PlatformConfig {
    fun setWeixin(id: String, secret: String) {
    }
}
