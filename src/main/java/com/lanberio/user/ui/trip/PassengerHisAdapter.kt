/*
 * Binds saved passenger records into item_passenger_his rows.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.PassengerInfo

/**
 * Rows of earlier passengers: name and phone.
 */
class PassengerHisAdapter(datas: ArrayList<PassengerInfo>) :
    HFRecyclerAdapter<PassengerInfo>(datas, R.layout.item_passenger_his) {
    /**
     * Only the name and phone text views are set; the rest of the row stays as inflated.
     */
    override fun onBind(holder: ViewHolder, position: Int, data: PassengerInfo) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_phone, data.phone)
    }
}
