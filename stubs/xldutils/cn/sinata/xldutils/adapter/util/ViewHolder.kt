// Replacement for cn.sinata.xldutils.adapter.util.ViewHolder: a RecyclerView holder that finds and caches its row's views.
package cn.sinata.xldutils.adapter.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(id: Int): T {
        val cached = views.get(id)
        if (cached != null) return cached as T
        val found = itemView.findViewById<T>(id)
        views.put(id, found)
        return found
    }

    fun setText(id: Int, text: CharSequence?) {
        bind<TextView>(id).text = text
    }
}
