/*
 * The arguments are read in onViewCreated. "msg" fills the text, "ok" and "cancel" replace the
 * default labels when present, and "isAlert" true hides cancel. OnClickCallback learns which
 * button closed the dialog, while OnDismiss fires from onDismiss on every close. That includes the
 * close icon, which sends no click callback.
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

/**
 * Centred message with ok and cancel buttons (one button when "isAlert"). Arguments: "msg", "ok", "cancel", "isAlert".
 */
class TipDialog : DialogFragment() {
    /**
     * Told which button was pressed; set either as `callback = ...` or with setCallback(...).
     */
    var callback: OnClickCallback? = null
    /**
     * Set only through setDismissCallback and called after the base onDismiss has run.
     */
    private var dismissCallback: OnDismiss? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Outside taps are ignored, so only a button, the close icon or the back key closes it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_msg.text = arguments?.getString("msg")
        tv_ok.text = arguments?.getString("ok") ?: "确定"
        tv_cancel.text = arguments?.getString("cancel") ?: "取消"
        // With isAlert, only the ok button remains, so onCancel can't be reached.
        if (arguments?.getBoolean("isAlert") == true) tv_cancel.gone()
        tv_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
        tv_cancel.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        // The close icon sends no click callback, but the dismiss callback still fires through
        // onDismiss.
        iv_close.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.onDismiss()
    }

    /**
     * The public callback property already generates setCallback(OnClickCallback) on the JVM; this
     * JVM name avoids a clash between the two methods with the same signature.
     */
    @JvmName("setClickCallback")
    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    fun setDismissCallback(callback: OnDismiss) {
        dismissCallback = callback
    }

    interface OnClickCallback {
        fun onOk()
        fun onCancel()
    }

    interface OnDismiss {
        fun onDismiss()
    }
}
