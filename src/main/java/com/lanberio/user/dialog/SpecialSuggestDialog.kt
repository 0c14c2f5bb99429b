/*
 * The dialog reuses the general dialog_tip layout but sets its message and button labels in code
 * instead of reading arguments. Only the positive button calls back, with the fixed string "ok".
 * Cancel, the close icon and an outside tap all just dismiss, so in those cases the caller is told
 * nothing.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.utils.screenWidth

import com.lanberio.user.R
import com.lanberio.user.interfaces.StringCallback

import kotlinx.android.synthetic.main.dialog_tip.*

import org.jetbrains.anko.wrapContent

/**
 * After a cross-city trip, offers a shuttle car from the drop-off site; onRlt("ok") when the user wants one.
 */
class SpecialSuggestDialog : DialogFragment() {
    private var callback: StringCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen (a 720 px screen gives 612 px), and the dialog is
        // centred.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_msg.text = "行程已结束，是否需要接驳车送您到最终目的地？"
        tv_ok.text = "需要"
        tv_cancel.text = "不需要"
        tv_ok.setOnClickListener {
            // The result is sent before dismiss runs; with no callback set, "需要" only closes the
            // dialog.
            callback?.onRlt("ok")
            dismiss()
        }
        tv_cancel.setOnClickListener { dismiss() }
        iv_close.setOnClickListener { dismiss() }
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
