/*
 * Handles taps on banner ads. Depending on the item's fields, a tap opens either an in-app
 * H5Activity page or an external ACTION_VIEW intent. Taps on null items are ignored.
 */
package com.lanberio.user.ui.trip

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.lanberio.user.network.entity.Message
import com.lanberio.user.ui.H5Activity
import com.youth.banner.listener.OnBannerListener

import org.jetbrains.anko.startActivity

/**
 * A tap on an ad of a banner (the pop-up BannerDialog and the map's iv_banner2).
 */
class AdClickListener(private val activity: Activity) : OnBannerListener<Message> {
    override fun OnBannerClick(t: Message?, position: Int) {
        // Only items with isJump == 1 react to clicks.
        if (t != null && t.isJump == 1) {
            // jumpType "2" opens content in H5Activity with name as title; any other type
            // hands jumpUrl to an ACTION_VIEW intent.
            if (t.jumpType == "2")
                activity.startActivity<H5Activity>(
                    "title" to t.name,
                    "url" to t.content
                )
            else {
                // The URI is whatever jumpUrl parses to, and the system picks the app that handles
                // it.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(t.jumpUrl)
                activity.startActivity(intent)
            }
        }
    }
}
