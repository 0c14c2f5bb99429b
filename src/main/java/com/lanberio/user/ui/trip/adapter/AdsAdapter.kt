/*
 * Feeds a banner carousel with ad images: each page is a full-size Fresco SimpleDraweeView with
 * rounded corners, built once in onCreateHolder and pointed at the message's imgUrl in onBindView.
 * The holder stores the view as a plain ImageView, so binding casts it back to the drawee class it
 * was created as; that cast holds because onCreateHolder is the only place holders are made.
 */
package com.lanberio.user.ui.trip.adapter

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.lanberio.user.network.entity.Message
import com.lanberio.user.views.textbanner.utils.DisplayUtils
import com.youth.banner.adapter.BannerAdapter

class AdsAdapter(datas: ArrayList<Message>): BannerAdapter<Message, AdsAdapter.BannerViewHolder>(datas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = SimpleDraweeView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The 8dp radius goes through DisplayUtils.dip2px before being set, because Fresco's
        // RoundingParams takes its corner radius in pixels.
        val roundingParams = RoundingParams().apply {
            setCornersRadius(DisplayUtils.dip2px(parent.context, 8f).toFloat())
        }
        val hierarchy = GenericDraweeHierarchyBuilder(parent.context.resources).build()
        hierarchy.roundingParams = roundingParams
        imageView.hierarchy = hierarchy
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: Message, position: Int, size: Int) {
        (holder.imageView as SimpleDraweeView).setImageURI(data.imgUrl)
    }

    class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
