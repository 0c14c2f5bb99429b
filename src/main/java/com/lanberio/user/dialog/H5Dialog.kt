/*
 * Shows a centered dialog, 85% of the screen wide, that renders the HTML string passed as the
 * "content" argument in a web view under an optional title. Pressing OK reports an empty string to
 * the StringCallback, if one is set, and closes the dialog.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.screenWidth
import com.lanberio.user.R
import com.lanberio.user.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_h5.*
import org.jetbrains.anko.wrapContent

class H5Dialog : DialogFragment() {

    private var callback: StringCallback? = null

    /**
     * The !! throws on first access if the dialog was shown without an arguments bundle.
     */
    private val content by lazy {
        arguments!!.getString("content")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_h5, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Example: a 1080 px wide screen gives a 918 px dialog, and the height wraps the content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_title.text = arguments?.getString("title")
        // JavaScript, window opening and DOM storage are enabled so scripts inside the supplied
        // HTML can run.
        sc_content.settings.javaScriptEnabled = true
        sc_content.settings.javaScriptCanOpenWindowsAutomatically = true
        sc_content.settings.defaultTextEncodingName = "utf-8"
        sc_content.settings.domStorageEnabled = true
        sc_content.webChromeClient = WebChromeClient()

        // With a null base URL, the content is loaded as in-memory UTF-8 HTML.
        sc_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        tv_ok.setOnClickListener {
            // Always passes an empty string, so the callback signals only that OK was pressed.
            callback?.onRlt("")
            dismiss()
        }
    }
}
