/*
 * Binds each CarPrice to an item_charter_type row by writing only its name into tv_name;
 * HFRecyclerAdapter holds the list and the row layout.
 */
package com.lanberio.user.ui.charter.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanberio.user.R
import com.lanberio.user.network.entity.CarPrice

/**
 * The rows of the charter pickers (car models, supply units, travel purposes): the name.
 */
class CarTypeAdapter(items: ArrayList<CarPrice>) :
    HFRecyclerAdapter<CarPrice>(items, R.layout.item_charter_type) {
    override fun onBind(holder: ViewHolder, position: Int, data: CarPrice) {
        holder.setText(R.id.tv_name, data.name)
    }
}
