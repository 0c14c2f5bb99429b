/*
 * Shows the details of a cancelled order. On startup it reads the order id and type from the
 * intent and runs queryOrderInfo with them. It hands the result to OrderCancelDetailSubscriber,
 * which fills in this screen's views.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.defaultScheduler
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity

class OrderCancelDetailActivity: TransparentStatusBarActivity() {
    /**
     * Read lazily from the intent on first use, which happens in getData; a missing extra gives 0,
     * and that 0 is still sent in the query.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    private val type: Int by lazy { intent.getIntExtra("type", 0) }
    override fun setContentView(): Int {
        return R.layout.activity_order_cancel_detail
    }

    override fun initClick() {

    }

    override fun initView() {
        setTitle("订单详情")
        getData()
    }

    private fun getData() {
        // The activity is passed three times: as the BaseActivity, as the RequestHelper and as the
        // view whose TextViews the subscriber fills.
        HttpManager.queryOrderInfo(id, type)
                .defaultScheduler()
                .subscribe(OrderCancelDetailSubscriber(this, true, this, this))
    }
}
