/*
 * The two HTML arguments are joined and rendered as one text. The dialog can't be cancelled, so it
 * closes only through its two buttons, and only agree writes the flag. OnDismiss carries no
 * result, so the choice can be seen only through the stored isAgree value.
 */
package com.lanberio.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.screenWidth

import com.lanberio.user.R

import kotlinx.android.synthetic.main.dialog_user_rule.*

import org.jetbrains.anko.wrapContent

/**
 * Shows the user agreement ("user") and the privacy policy ("privacy"), both HTML. Agreeing stores SP isAgree = true;
 * either choice closes the dialog and fires OnDismiss.
 */
class UserRuleDialog : DialogFragment() {
    private var dismissCallback: OnDismiss? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_rule, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
        // isCancelable false blocks both the back key and outside taps.
        isCancelable = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each text begins with its own heading.
        val html = arguments?.getString("user").orEmpty() + arguments?.getString("privacy").orEmpty()
        // A missing argument adds an empty string, so either text may be absent. Compact mode
        // separates block elements with single line breaks.
        tv_content.text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        tv_agree.setOnClickListener {
            // The flag is written before dismiss is called, so it is already set when OnDismiss
            // runs.
            SPUtils.instance().put("isAgree", true).apply()
            dismiss()
        }
        // Disagree stores nothing, so any earlier isAgree value is left as it was.
        tv_disagree.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires after either button, since both end in dismiss.
        dismissCallback?.onDismiss()
    }

    fun setDismissCallback(callback: OnDismiss) {
        dismissCallback = callback
    }

    interface OnDismiss {
        fun onDismiss()
    }
}
