// Replacement for cn.sinata.xldutils.adapter.HFRecyclerAdapter: a one-layout RecyclerView adapter over mData with an optional footer view.
package cn.sinata.xldutils.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.util.ViewHolder

abstract class HFRecyclerAdapter<T>(val mData: ArrayList<T>, private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_FOOTER = 1
    }

    private var footerView: View? = null
    private var itemClick: ((View, Int) -> Unit)? = null

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    /** Listener for taps on data rows; gets the row view and its index in mData. */
    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        itemClick = listener
    }

    /** Shows the view after the last row (replacing an earlier footer). */
    fun setFooterView(view: View) {
        footerView = view
        notifyDataSetChanged()
    }

    fun removeFooter() {
        if (footerView != null) {
            footerView = null
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mData.size + if (footerView != null) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position >= mData.size) TYPE_FOOTER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_FOOTER) {
            val box = FrameLayout(parent.context)
            box.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return ViewHolder(box)
        }
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION && position < mData.size) itemClick?.invoke(v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            val box = holder.itemView as FrameLayout
            val footer = footerView ?: return
            if (footer.parent !== box) {
                box.removeAllViews()
                (footer.parent as? ViewGroup)?.removeView(footer)
                box.addView(footer)
            }
            return
        }
        onBind(holder, position, mData[position])
    }
}
