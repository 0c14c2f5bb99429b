/*
 * Shows one driver's profile and a paged list of evaluations. getData fills the header once, while
 * getEvaluate loads the page held in page. A refresh resets page to 1 and load-more advances it,
 * and a page-1 result replaces the list while later pages are appended. The list's own refresh
 * spinner tracks the evaluation requests.
 */
package com.lanberio.user.ui.trip

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanberio.user.R
import com.lanberio.user.network.ActivitySubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.DriverInfo
import com.lanberio.user.network.entity.Evaluation
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.trip.adapter.EvaluateAdapter
import kotlinx.android.synthetic.main.activity_driver_detail.*

//司机详情和评价列表
class DriverDetailActivity : TransparentStatusBarActivity() {

    // The id is 0 when the "id" extra is missing.
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val evaluations = arrayListOf<Evaluation>()
    private val adapter by lazy { EvaluateAdapter(evaluations) }
    // This is the page number sent to queryDriverEvaluate, and pages start at 1.
    private var page = 1

    override fun setContentView(): Int = R.layout.activity_driver_detail

    override fun initView() {
        setTitle("司机详情")
        lv_evaluate.layoutManager = LinearLayoutManager(this)
        lv_evaluate.adapter = adapter
        lv_evaluate.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getEvaluate()
            }

            override fun onLoadMore() {
                page++
                getEvaluate()
            }
        })
        // The profile request and the first evaluation page both start here, without waiting for
        // each other.
        showDialog()
        getData()
        lv_evaluate.setRefreshing(true)
        getEvaluate()
    }

    override fun initClick() {
    }

    private fun getData() {
        HttpManager.queryDriverInfo(id).defaultScheduler()
                .subscribe(ActivitySubscriber({ _, result ->
                    (result as DriverInfo?)?.let {
                        iv_header.setImageURI(it.avatar)
                        tv_name.text = it.name + " " + it.licensePlate
                        tv_car_info.text = it.brand + "·" + it.carColor
                        // The score is shown with one decimal, so a score of 4.86, for example,
                        // shows as 4.9.
                        tv_score.text = String.format("%.1f", it.score)
                        tv_count.text = String.format("%d单", it.orderNum)
                    }
                }, this, true, this))
    }

    private fun getEvaluate() {
        HttpManager.queryDriverEvaluate(id, page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Evaluation>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Evaluation>?) {
                        lv_evaluate.setRefreshing(false)
                        // The list is cleared only when the page-1 response arrives, so the old
                        // rows stay on screen while a refresh runs.
                        if (page == 1) evaluations.clear()
                        data?.let {
                            evaluations.addAll(it)
                            // An empty list overall shows the no-evaluations text, while an empty
                            // later page shows the no-more text. Null data leaves the footer text
                            // as it was.
                            if (evaluations.isEmpty()) {
                                lv_evaluate.setLoadMoreText("暂无评价")
                            } else {
                                if (it.isEmpty()) lv_evaluate.setLoadMoreText("没有更多")
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        lv_evaluate.setRefreshing(false)
                        super.onError(code, msg)
                    }
                })
    }
}
