/*
 * Binds each Address into an item_common_address row by putting its remark and address into the
 * two text views, using the layout id passed to HFRecyclerAdapter.
 */
package com.lanberio.user.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanberio.user.R
import com.lanberio.user.network.entity.Address

/**
 * Common addresses: the remark (e.g. 家, 公司) over the address.
 */
class AddressAdapter(items: ArrayList<Address>) :
    HFRecyclerAdapter<Address>(items, R.layout.item_common_address) {
    override fun onBind(holder: ViewHolder, position: Int, data: Address) {
        holder.setText(R.id.tv_remark, data.remark)
        holder.setText(R.id.tv_address, data.address)
    }
}
