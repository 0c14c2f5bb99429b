/*
 * Lists the charges of the order passed in as the order parcelable extra, below its total fare.
 */
package com.lanberio.user.ui.trip

import android.widget.TextView
import com.lanberio.user.R
import com.lanberio.user.network.entity.Order
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_price_detail.*

//费用明细
class PriceDetailActivity : TransparentStatusBarActivity() {

    private val order by lazy { intent.getParcelableExtra<Order>("order") }

    override fun setContentView(): Int = R.layout.activity_price_detail

    override fun initView() {
        setTitle("费用明细")
        // Without an order, only the title is set.
        val o = order ?: return
        tv_money.text = String.format("¥%.2f", o.orderMoney)
        // Only the parts that were charged (or taken off) are listed.
        listOf(
                String.format("起步价（含%.1f公里）", o.startMileage) to o.startMoney,
                String.format("里程费（%.1f公里）", o.mileage) to o.mileageMoney,
                String.format("时长费（%d分钟）", o.duration) to o.durationMoney,
                String.format("远途费（%.1f公里）", o.longDistance) to o.longDistanceMoney,
                String.format("等候费（%.0f分钟）", o.wait) to o.waitMoney,
                "过路费" to o.roadTollMoney,
                "停车费" to o.parkMoney,
                "小费" to o.tipMoney,
                "优惠券" to -o.couponMoney,
                "红包" to -o.redPacketMoney,
                "折扣" to -o.discountMoney
        ).filter { it.second != 0.0 }.forEach {
            // Deductions are negated, so a couponMoney of 5.0 shows as ¥-5.00. A zero deduction
            // becomes -0.0, which still equals 0.0 and is filtered out. Each row is inflated
            // against ll_price without attaching, so it takes that parent's layout params, and
            // rows are added in list order.
            val row = layoutInflater.inflate(R.layout.item_price, ll_price, false)
            row.findViewById<TextView>(R.id.tv_name).text = it.first
            row.findViewById<TextView>(R.id.tv_value).text = String.format("¥%.2f", it.second)
            ll_price.addView(row)
        }
    }

    // No click handlers are set on this screen.
    override fun initClick() {
    }
}
