// Stand-in for the share helper: no share service runs here, so every share answers cancel to its listener.
package com.share.utils

import android.app.Activity
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareUtils {
    fun share(activity: Activity, platform: SHARE_MEDIA, title: String, content: String, url: String,
              listener: UMShareListener, image: String) {
        listener.onCancel(platform)
    }
}
