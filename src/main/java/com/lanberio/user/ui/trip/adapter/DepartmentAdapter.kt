/*
 * Lists departments with name, icon and an estimated price, tinting each row by affiliatedUnitType
 * and placing a check, uncheck or disabled marker beside the price from isHasCar and the selected
 * index check.
 */
package com.lanberio.user.ui.trip.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder

import com.facebook.drawee.view.SimpleDraweeView
import com.lanberio.user.R
import com.lanberio.user.network.entity.Department

import org.jetbrains.anko.backgroundColorResource

class DepartmentAdapter(department: ArrayList<Department>) :
    HFRecyclerAdapter<Department>(department, R.layout.item_department) {
    override fun onBind(holder: ViewHolder, position: Int, data: Department) {
        holder.setText(R.id.tv_name, data.name)
        holder.bind<SimpleDraweeView>(R.id.iv_icon).setImageURI(data.img)
        // Unit type 1 gets blank price text and colorPurple10; any other type shows the amount on
        // colorBrown10.
        holder.itemView.backgroundColorResource = if (data.affiliatedUnitType == 1) {
            holder.setText(R.id.tv_prize, "")
            R.color.colorPurple10
        } else {
            val text = String.format("预计%.2f元", data.amount.toDouble())
            // The enlarged span runs from index 2 to length-1, leaving out the two leading
            // characters and the one trailing character around the number; for amount 12.5 the
            // text is 8 characters long and the span covers the 5 characters of 12.50.
            holder.setText(
                R.id.tv_prize,
                SpanBuilder(text).size(
                    2,
                    text.length - 1,
                    16
                ).build()
            )
            R.color.colorBrown10
        }
        holder.bind<TextView>(R.id.tv_prize).apply {
            // Any isHasCar other than 0 shows the disabled icon, whatever check holds.
            if (data.isHasCar == 0) {
                setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (check == position)
                        R.mipmap.ic_check
                    else
                        R.mipmap.ic_un_check, 0
                )
            }else{
                setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_disable,0)
            }
        }
    }

    /**
     * Selected position, -1 for none; rows reflect a change only after they are rebound.
     */
    var check = -1
}
