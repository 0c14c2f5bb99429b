/*
 * Shows AMap input tips with a name, an address line and a left icon chosen by isSearch.
 */
package com.lanberio.user.ui.trip.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.amap.api.services.help.Tip
import com.lanberio.user.R

import org.jetbrains.anko.imageResource

class PositionAdapter(data: ArrayList<Tip>, private var isSearch: Boolean = false) :
    HFRecyclerAdapter<Tip>(data,R.layout.item_taxi_position) {
    override fun onBind(holder: ViewHolder, position: Int, data: Tip) {
        holder.bind<ImageView>(R.id.iv_left).imageResource =
            if (!isSearch) R.mipmap.search_record else R.mipmap.search_site
        holder.setText(R.id.tv_name, data.name)
        // Falls back to the district when the tip's address is empty.
        holder.setText(R.id.tv_detail, data.address.ifEmpty { data.district })
    }

    /**
     * Switches the icon mode and refreshes every row so all icons change together.
     */
    fun isSearch(isSearch: Boolean) {
        this.isSearch = isSearch
        notifyDataSetChanged()
    }

}
