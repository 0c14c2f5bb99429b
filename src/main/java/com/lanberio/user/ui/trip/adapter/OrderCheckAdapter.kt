/*
 * Renders trip orders for an approval list: times, route, reason, remark and a coloured
 * audit-state label, plus pass and refuse buttons that report the row position to the
 * OperationCallback passed in by the host.
 */
package com.lanberio.user.ui.trip.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.Order

import org.jetbrains.anko.textColorResource

data class OrderCheckAdapter(
    val datas: ArrayList<Order>,
    private val callback: OperationCallback
) :
    HFRecyclerAdapter<Order>(datas, R.layout.item_order_check) {
    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        holder.setText(R.id.tv_time, data.orderTime)
        holder.setText(R.id.tv_trip_time, data.time)
        holder.setText(R.id.tv_start, data.startAddress)
        holder.setText(R.id.tv_end, data.endAddress)
        holder.setText(R.id.tv_reason, "事由：" + data.reasonsTravelName)
        holder.setText(R.id.tv_remark, "备注：" + data.reasonsTravelDetail)
        holder.setText(R.id.tv_check_state, data.getCheckStateStr())
        holder.bind<TextView>(R.id.tv_check_state).textColorResource = data.getCheckStateColor()
        // The pass/refuse group appears only when auditState is 1; every other state hides it with
        // GONE so it takes no space.
        holder.bind<View>(R.id.gp_check).visibility = if(data.auditState == 1) View.VISIBLE else View.GONE
        // Listeners are replaced on every bind, so a recycled row reports the position it was last
        // bound to.
        holder.bind<TextView>(R.id.tv_pass).setOnClickListener {
            callback.onPass(position)
        }
        holder.bind<TextView>(R.id.tv_refuse).setOnClickListener {
            callback.onRefuse(position)
        }
    }

    /**
     * Actions implemented by the host; the adapter forwards only the index.
     */
    interface OperationCallback{
        fun onPass(position: Int)
        fun onRefuse(position: Int)
    }

}
