/*
 * The caller puts an ArrayList of Address under "data" and registers a Callback. onViewCreated
 * binds that list into an HFRecyclerAdapter that shows each entry's remark and address. The
 * callback gets only a position, so the caller has to look it up in its own copy of the same list.
 * Cancel closes the sheet without calling back, and an outside tap does the same.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.Address

import kotlinx.android.synthetic.main.dialog_choose_address.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Bottom sheet listing the common addresses given as "data"; a tap reports its position and closes the sheet.
 */
class ChooseAddressDialog : DialogFragment() {
    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_choose_address, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame, so the inflated layout alone sets how
        // the sheet looks.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by now, so it can be sized here: full width, content height,
        // anchored to the bottom edge.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If "data" is missing or has another type, the cast gives null and the sheet shows an
        // empty list instead of crashing.
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("data") as? ArrayList<Address> ?: ArrayList()
        val addressAdapter = object : HFRecyclerAdapter<Address>(list, R.layout.item_choose_address) {
            override fun onBind(holder: ViewHolder, position: Int, data: Address) {
                holder.setText(R.id.tv_name, data.remark)
                holder.setText(R.id.tv_address, data.address)
            }
        }
        // With no callback set, a tap still closes the sheet but reports nothing.
        addressAdapter.setOnItemClickListener { _, position ->
            callback?.onOk(position)
            // dismissAllowingStateLoss lets the sheet close even after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
        rv_address.layoutManager = LinearLayoutManager(requireContext())
        rv_address.adapter = addressAdapter
        tv_cancel.setOnClickListener { dismiss() }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(position: Int)
    }
}
