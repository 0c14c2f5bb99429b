/*
 * The caller sets the public callback field before showing the dialog. On confirm, the text typed
 * in et_money is read as a whole number; if it is positive, it goes to onOk and the dialog then
 * closes itself.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.screenWidth

import com.lanberio.user.R

import kotlinx.android.synthetic.main.dialog_set_red_package.*

import org.jetbrains.anko.wrapContent

/**
 * Asks for the tip (whole yuan, 1 to 200) added to a taxi order; onOk(money) on confirm.
 */
class SetRedPackageDialog : DialogFragment() {
    var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_set_red_package, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen, so a 1080 px screen gives 918 px; the height follows the
        // content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_cancel.setOnClickListener { dismiss() }
        tv_ok.setOnClickListener {
            // Empty, non-numeric, decimal or too-long text makes toIntOrNull return null, which
            // becomes 0. So "12.5" gives 0 and is rejected with a toast.
            val money = et_money.text.toString().toIntOrNull() ?: 0
            if (money <= 0) {
                myToast("请输入小费金额")
                return@setOnClickListener
            }
            // The callback runs before dismiss; without a callback, confirming only closes the
            // dialog.
            callback?.onOk(money)
            dismiss()
        }
    }

    interface Callback {
        fun onOk(money: Int)
    }
}
