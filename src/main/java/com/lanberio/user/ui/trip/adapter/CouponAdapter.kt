/*
 * Binds coupon rows with type, issuer, expiry, range, amount and an optional spending threshold,
 * and highlights the one row whose position equals checkedPosition.
 */
package com.lanberio.user.ui.trip.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.Coupon

import org.jetbrains.anko.backgroundResource

class CouponAdapter(datas: ArrayList<Coupon>, private val isDisable:Boolean = false) :
    HFRecyclerAdapter<Coupon>(datas, R.layout.item_coupon) {

    /**
     * Index of the chosen coupon, -1 for none; with -1 every row is drawn unchecked at half
     * opacity. Setting it does not refresh rows by itself.
     */
    var checkedPosition = -1

    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
        holder.setText(R.id.tv_title, data.getTypeStr())
        holder.setText(R.id.tv_agency, data.getNameStr())
        holder.setText(R.id.tv_deadline, String.format("有效期至  %s", data.time))
        holder.setText(R.id.tv_range, data.getRangeStr())
        holder.setText(R.id.tv_money, String.format("%.2f", data.money))
        // Only type 2 carries a minimum spend, shown from fullMoney to two decimals; other types
        // set an empty string so a recycled row keeps no stale condition.
        val detail = if(data.type == 2) String.format("满%.2f元可用", data.fullMoney) else ""
        holder.setText(R.id.tv_condition, detail)
        holder.bind<CheckedTextView>(R.id.radio_check).isChecked = checkedPosition == position
        holder.itemView.alpha = if (checkedPosition == position) 1f else 0.5f
        holder.bind<View>(R.id.cl_left).backgroundResource  = if(isDisable) R.mipmap.bg_coupon_grey else data.getTypeBg()
    }
}
