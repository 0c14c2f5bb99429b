/*
 * Binds ride orders into item_trip_order rows. The charter flag picks which of Order's state text
 * and colour helpers are used.
 */
package com.lanberio.user.ui.mine.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanberio.user.R
import com.lanberio.user.network.entity.Order

/**
 * Ride orders (special car, taxi, cross-city, charter): time, state, start and destination.
 * Charter orders (orderType 6) have their own states.
 */
class TripOrderAdapter(items: ArrayList<Order>) :
    HFRecyclerAdapter<Order>(items, R.layout.item_trip_order) {
    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        val charter = data.orderType == 6
        holder.setText(R.id.tv_time, data.travelTime)
        holder.setText(R.id.tv_state, if (charter) data.getCharterState() else data.getStateStr())
        val tvState = holder.bind<TextView>(R.id.tv_state)
        // The colour is set on every bind in both branches, so a recycled row never keeps another
        // order's colour. The helpers return colour resource ids, which are resolved here through
        // the view's context.
        tvState.setTextColor(ContextCompat.getColor(tvState.context,
                if (charter) data.getCharterStateColor() else data.getStateColor()))
        holder.setText(R.id.tv_start, data.startAddress)
        holder.setText(R.id.tv_end, data.endAddress)
    }
}
