/*
 * Shows each evaluation's date, star rating and text, with a dash placeholder when the content is
 * empty.
 */
package com.lanberio.user.ui.trip.adapter

import android.widget.RatingBar

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanberio.user.R
import com.lanberio.user.network.entity.Evaluation

class EvaluateAdapter(data: ArrayList<Evaluation>) :
    HFRecyclerAdapter<Evaluation>(data, R.layout.item_evaluation) {


    override fun onBind(holder: ViewHolder, position: Int, data: Evaluation) {
        // Keeps the first 10 characters of time, so time must be at least that long or substring
        // throws.
        holder.setText(R.id.tv_time, data.time.substring(0, 10))
        holder.bind<RatingBar>(R.id.rb_score)
            .rating = data.fraction.toFloat()
        holder.setText(R.id.tv_content,data.content.ifEmpty { "——" })
    }

}
