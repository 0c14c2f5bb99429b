// Replacement for cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout: pull-to-refresh around a RecyclerView, with load-more at the
// list's end and a text line under the list. Java-style API (mRecyclerView, setMode/mode, setAdapter/adapter, ...), not generic.
package cn.sinata.xldutils.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshRecyclerLayout(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {

    /** Both: pull to refresh and load more at the end; None: neither. */
    enum class Mode { Both, None }

    interface OnRefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    val mRecyclerView: RecyclerView = RecyclerView(context)
    private val loadMoreView = TextView(context)
    private var currentMode = Mode.Both
    private var refreshListener: SwipeRefreshRecyclerLayout.OnRefreshListener? = null
    private var loadingMore = false

    init {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.addView(mRecyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        loadMoreView.gravity = Gravity.CENTER
        loadMoreView.setPadding(pad, pad, pad, pad)
        loadMoreView.setTextColor(Color.GRAY)
        loadMoreView.visibility = View.GONE
        box.addView(loadMoreView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(box, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) checkLoadMore()
            }
        })
        super.setOnRefreshListener {
            setLoadMoreText("")
            refreshListener?.onRefresh()
        }
    }

    var mode: Mode
        get() = currentMode
        @JvmName("assignMode") set(value) = setMode(value)

    fun setMode(mode: Mode) {
        currentMode = mode
        isEnabled = mode != Mode.None
    }

    var layoutManager: RecyclerView.LayoutManager?
        get() = mRecyclerView.layoutManager
        @JvmName("assignLayoutManager") set(value) = setLayoutManager(value)

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        mRecyclerView.layoutManager = layoutManager
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = mRecyclerView.adapter
        @JvmName("assignAdapter") set(value) = setAdapter(value)

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        mRecyclerView.adapter = adapter
    }

    fun setOnRefreshListener(listener: SwipeRefreshRecyclerLayout.OnRefreshListener) {
        refreshListener = listener
    }

    /** Text under the list (e.g. "no more"); an empty text hides the line. */
    fun setLoadMoreText(text: String) {
        loadMoreView.text = text
        loadMoreView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setRefreshing(refreshing: Boolean) {
        super.setRefreshing(refreshing)
        if (refreshing) {
            setLoadMoreText("")
        } else if (loadingMore) {
            loadingMore = false
            setLoadMoreText("")
        }
    }

    override fun canChildScrollUp(): Boolean = mRecyclerView.canScrollVertically(-1)

    private fun checkLoadMore() {
        val listener = refreshListener ?: return
        if (currentMode == Mode.Both && !isRefreshing && !loadingMore && !mRecyclerView.canScrollVertically(1)) {
            loadingMore = true
            setLoadMoreText("加载中...")
            listener.onLoadMore()
        }
    }
}
