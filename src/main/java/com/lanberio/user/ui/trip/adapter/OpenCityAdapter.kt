/*
 * Lists open cities, showing the initial letter as a section header only above the first city of
 * each run that shares an initial.
 */
package com.lanberio.user.ui.trip.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.lanberio.user.R
import com.lanberio.user.network.entity.OpenCity

class OpenCityAdapter(datas:ArrayList<OpenCity>): HFRecyclerAdapter<OpenCity>(datas, R.layout.item_open_city) {
    override fun onBind(holder: ViewHolder, position: Int, data: OpenCity) {
        holder.setText(R.id.tv_index,data.initial)
        // Compares with the previous item in mData, so one header per letter needs cities grouped
        // by initial; both branches set visibility because rows are recycled.
        if(position == 0 || data.initial != mData[position-1].initial){
            holder.bind<TextView>(R.id.tv_index).visible()
        }else{
            holder.bind<TextView>(R.id.tv_index).gone()
        }
        holder.setText(R.id.tv_name,data.name)
    }
}
