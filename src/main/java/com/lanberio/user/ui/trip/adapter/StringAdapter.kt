/*
 * Binds each string of the list into the tv_name view of item_string and nothing else.
 */
package com.lanberio.user.ui.trip.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R

class StringAdapter(datas:ArrayList<String>) :
    HFRecyclerAdapter<String>(datas, R.layout.item_string) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_name, data)
    }
}
