/*
 * Shows a centered message dialog with one confirm button and a close icon, both of which dismiss
 * it. The text comes from the "msg" argument, and every dismissal is forwarded to an optional
 * OnDismiss callback.
 */
package com.lanberio.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.screenWidth

import com.lanberio.user.R

import kotlinx.android.synthetic.main.dialog_tip.*

import org.jetbrains.anko.wrapContent

class AlertDialog : DialogFragment() {
    /**
     * Read lazily on first use in onViewCreated; a missing bundle or key falls back to the default
     * text.
     */
    private val msg by lazy {
        arguments?.getString("msg") ?: "请选择服务城市"
    }
    private var dismissCallback: OnDismiss? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen, so a 1080 px screen gives 918 px; touches outside do not
        // close it.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cancel button is hidden, leaving only the confirm button and the close icon.
        tv_cancel.gone()
        tv_msg.text = msg
        tv_ok.text = "确定"
        tv_ok.setOnClickListener {
            dismiss()
        }
        iv_close.setOnClickListener { dismiss() }
    }

    /**
     * Both buttons end here through dismiss, so the callback runs whichever one the user taps.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.onDismiss()
    }

    fun setDismissCallback(callback: OnDismiss) {
        dismissCallback = callback
    }

    interface OnDismiss {
        fun onDismiss()
    }
}
