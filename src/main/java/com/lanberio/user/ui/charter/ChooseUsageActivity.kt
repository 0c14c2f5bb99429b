package com.lanberio.user.ui.charter

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.trip.adapter.StringAdapter

/**
 * Lets the user pick one string from the "data" list extra.
 * Nothing starts it: every use picker sends the reason's id (reasonsTravelId), which it can't return;
 * the charter form uses CharterTypeActivity("isUsage") and the special car ChooseReasonDialog.
 */
class ChooseUsageActivity : TransparentStatusBarActivity() {
    private val datas by lazy { intent.getStringArrayListExtra("data") }
    private val swipeRefreshLayout: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvCar) }
    /**
     * Assigned in initView. initClick reads it, so a click setup before initView throws.
     */
    lateinit var adapter: StringAdapter
    override fun initClick() {
        adapter.setOnItemClickListener { view, i ->
            setResult(Activity.RESULT_OK, intent.putExtra("data", datas[i]))
            finish()
        }
    }

    override fun initView() {
        setTitle("车辆用途")
        swipeRefreshLayout.setPadding(0, 2, 0, 0)
        swipeRefreshLayout.layoutManager = LinearLayoutManager(this)
        swipeRefreshLayout.mode = SwipeRefreshRecyclerLayout.Mode.None
        adapter = StringAdapter(datas)
        swipeRefreshLayout.adapter = adapter
    }

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

}
