// Stand-in for the download library's set-up call; the app starts no download through it, so init does nothing.
package com.sinata.download

import android.content.Context

object DownloadLibrary {
    fun init(context: Context, iconId: Int, title: String?, packageName: String) {
    }
}
