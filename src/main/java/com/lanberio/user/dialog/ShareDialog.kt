/*
 * The share buttons only report their index to the Callback and leave the sheet open. Only cancel
 * or an outside tap closes it here, and with no callback set the share buttons do nothing.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.lanberio.user.R

import kotlinx.android.synthetic.main.dialog_share.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Bottom sheet choosing where to share: onOk(0) WeChat, onOk(1) QQ. The caller dismisses it.
 */
class ShareDialog : DialogFragment() {
    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is sized here because the dialog exists by onActivityCreated: full width,
        // content height, at the bottom.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The indexes 0 and 1 are the only contract with the caller, so any new target needs a new
        // index that the caller handles.
        tv_wechat.setOnClickListener { callback?.onOk(0) }
        tv_qq.setOnClickListener { callback?.onOk(1) }
        tv_cancel.setOnClickListener { dismiss() }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(way: Int)
    }
}
