/*
 * Binds logistics orders into rows and passes pay and cancel taps, as row indexes, to the
 * ClickCallback given at construction.
 */
package com.lanberio.user.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanberio.user.R
import com.lanberio.user.network.entity.Order

/**
 * Logistics orders: time, state, start and destination, with pay (states 7 待支付 and 8 补差价) and
 * cancel (states 1 待接单 and 2 待出发) buttons that report the row's index.
 */
class LogisticsAdapter(items: ArrayList<Order>, private val callback: ClickCallback) :
    HFRecyclerAdapter<Order>(items, R.layout.item_logistics_order) {
    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        holder.setText(R.id.tv_time, data.travelTime)
        holder.setText(R.id.tv_state, data.getLogisticsState())
        holder.setText(R.id.tv_start, data.startAddress)
        holder.setText(R.id.tv_end, data.endAddress)
        val tvPay = holder.bind<View>(R.id.tv_pay)
        // Visibility is set for both outcomes on every bind, because a recycled row would
        // otherwise keep the buttons of the order it showed last.
        tvPay.visibility = if (data.state == 7 || data.state == 8) View.VISIBLE else View.GONE
        // adapterPosition is read when the tap happens, not when the row is bound, so the index
        // stays correct after rows move.
        tvPay.setOnClickListener { callback.onPay(holder.adapterPosition) }
        val tvCancel = holder.bind<View>(R.id.tv_cancel)
        tvCancel.visibility = if (data.state == 1 || data.state == 2) View.VISIBLE else View.GONE
        tvCancel.setOnClickListener { callback.onCancel(holder.adapterPosition) }
    }

    interface ClickCallback {
        fun onPay(index: Int)
        fun onCancel(index: Int)
    }
}
