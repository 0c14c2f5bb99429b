/*
 * Shows the review details of an order. It reads the id and type from the intent and queries the
 * order info. The result goes to OrderCheckDetailSubscriber, which fills this screen.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.defaultScheduler
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.TransparentStatusBarActivity

class OrderCheckDetailActivity: TransparentStatusBarActivity() {
    /**
     * Read lazily on first use in getData; a missing extra becomes 0.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    private val type: Int by lazy { intent.getIntExtra("type", 0) }
    override fun setContentView(): Int {
        return R.layout.activity_order_check_detail
    }

    override fun initClick() {

    }

    override fun initView() {
        setTitle("审核详情")
        getData()
    }

    private fun getData() {
        // The activity fills three roles here: the BaseActivity, the RequestHelper and the view
        // that the subscriber writes into.
        HttpManager.queryOrderInfo(id, type)
                .defaultScheduler()
                .subscribe(OrderCheckDetailSubscriber(this, true, this, this))
    }
}
