/*
 * Lists options by name, marking the row at index checked as selected; -1 leaves none selected,
 * and a change to checked shows only after rows are rebound.
 */
package com.lanberio.user.ui.trip.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.CarPrice

class ReasonAdapter(items: ArrayList<CarPrice>) :
    HFRecyclerAdapter<CarPrice>(items, R.layout.item_reason) {
    override fun onBind(holder: ViewHolder, position: Int, data: CarPrice) {
        holder.setText(R.id.tv_name, data.name)
        holder.bind<TextView>(R.id.tv_name).isSelected = position == checked
    }

    var checked = -1
}
