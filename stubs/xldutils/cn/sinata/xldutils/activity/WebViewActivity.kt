// Replacement for cn.sinata.xldutils.activity.WebViewActivity: shows extra "title" and loads extra "url" (a page, or HTML when it is not http).
package cn.sinata.xldutils.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanberio.user.R

open class WebViewActivity : TitleActivity() {

    private val xldWebView by lazy { findViewById<WebView>(R.id.xld_web_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xld_activity_web_view)
        title = intent.getStringExtra("title") ?: ""
        xldWebView.settings.javaScriptEnabled = true
        xldWebView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url") ?: ""
        if (url.startsWith("http://") || url.startsWith("https://")) {
            xldWebView.loadUrl(url)
        } else {
            xldWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        }
    }

    override fun onBackPressed() {
        if (xldWebView.canGoBack()) xldWebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        xldWebView.destroy()
        super.onDestroy()
    }
}
