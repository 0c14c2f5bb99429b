/*
 * Shows a paged list of orders to audit, filtered by the type passed to newInstance, and lets the
 * user pass or refuse each one. The list is wired up the first time the page is visible. Refresh,
 * pull-down and load-more all go through getData, which shares the page counter and the datas list
 * the adapter draws from. Passing or refusing asks for confirmation, sends orderAuth and reloads
 * from page 1.
 */
package com.lanberio.user.ui.trip

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanberio.user.R
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.network.FragmentSubscriber
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Order
import com.lanberio.user.ui.trip.adapter.OrderCheckAdapter
import kotlinx.android.synthetic.main.fragment_order_check.*
import org.jetbrains.anko.support.v4.startActivity

//审核订单列表：0 全部，1 待审核，2 已审核
class OrderCheckFragment : BaseFragment() {
    /**
     * Read once from the arguments; 0 when none were set.
     */
    private val type by lazy { arguments?.getInt("type", 0) ?: 0 }
    /**
     * Backs the adapter: page 1 replaces its contents and later pages append to it.
     */
    private val datas = arrayListOf<Order>()
    private val adapter by lazy {
        OrderCheckAdapter(datas, object : OrderCheckAdapter.OperationCallback {
            override fun onPass(position: Int) {
                auth(position, 2, "确定通过该订单吗？")
            }

            override fun onRefuse(position: Int) {
                auth(position, 3, "确定拒绝该订单吗？")
            }
        })
    }
    /**
     * 1-based page sent to myOrderList; a refresh resets it to 1 and each load-more raises it
     * before the request.
     */
    private var page = 1

    override fun contentViewId() = R.layout.fragment_order_check

    override fun onFirstVisibleToUser() {
        lv_check.layoutManager = LinearLayoutManager(activity)
        lv_check.adapter = adapter
        lv_check.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        // Opens the audit detail with the order's id and its orderType.
        adapter.setOnItemClickListener { _, position ->
            startActivity<OrderCheckDetailActivity>("id" to datas[position].orderId, "type" to datas[position].orderType)
        }
        refresh()
    }

    fun refresh() {
        // Called by the host on page changes, possibly before this page has its view.
        if (lv_check == null) return
        lv_check.setRefreshing(true)
        page = 1
        getData()
    }

    private fun getData() {
        // Special car orders; auditState 0 = all to audit, 1 = pending, 2 = audited (passed or refused).
        HttpManager.myOrderList(page, 1, type).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Order>>(this@OrderCheckFragment) {
                override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                    dismissDialog()
                    lv_check?.setRefreshing(false)
                    // A null data leaves the list as it was. An empty page after earlier rows
                    // shows 没有更多 (no more), for example page 3 returning nothing after 20 rows. An
                    // empty list overall shows 暂无数据 (no data).
                    if (page == 1) datas.clear()
                    data?.let { datas.addAll(it) }
                    if (datas.isEmpty()) lv_check?.setLoadMoreText("暂无数据")
                    else if (data?.isEmpty() == true) lv_check?.setLoadMoreText("没有更多")
                    adapter.notifyDataSetChanged()
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    // 600 clears token, userId and noPhone from SPUtils and goes to login, without
                    // the base error handling.
                    if (code == 600) {
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        lv_check?.setRefreshing(false)
                    }
                }
            })
    }

    // auditState 2 passes the order, 3 refuses it.
    private fun auth(position: Int, auditState: Int, msg: String) {
        TipDialog().apply {
            arguments = bundleOf("msg" to msg, "ok" to "确定", "cancel" to "取消")
            setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    // The order is looked up by position when OK is pressed. Success shows a toast
                    // and reloads from page 1 so the new audit state shows.
                    showDialog()
                    HttpManager.orderAuth(datas[position].orderId, auditState).defaultScheduler()
                        .subscribe(FragmentSubscriber(this@OrderCheckFragment, { _, _ ->
                            this@OrderCheckFragment.myToast("操作成功")
                            refresh()
                        }, true, this@OrderCheckFragment))
                }
            })
        }.show(childFragmentManager, "auth")
    }

    companion object {
        /**
         * The type goes into the arguments, where the lazy type field reads it.
         */
        fun newInstance(type: Int) = OrderCheckFragment().apply { arguments = bundleOf("type" to type) }
    }
}
