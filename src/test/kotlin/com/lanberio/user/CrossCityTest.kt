/*
 * Exercises cross-city screens: confirming a position within a site, the ferry shuttle offer
 * during and after a trip, and paying an order from the order list. crossOrder books an order
 * through HttpManager and can move it to another state through AppHost.control. Tests then build
 * screens directly with start. forResult builds whatever screen an activity started for a result,
 * and dialogTap waits for a tagged dialog and taps a label in it. Order state and billing are
 * switched through AppHost.control before the screens react to them.
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.TextureMapView
import com.lanberio.user.Taps.find
import com.lanberio.user.Taps.tap
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.crosscity.ConfirmPositionActivity
import com.lanberio.user.ui.crosscity.PayCrossActivity
import com.lanberio.user.ui.crosscity.ShuttleBusActivity
import com.lanberio.user.ui.mine.OrderActivity
import com.lanberio.user.ui.mine.TripOrderFragment
import com.lanberio.user.ui.trip.ChoosePositionActivity
import com.lanberio.user.ui.trip.OrderDetailActivity
import com.lanberio.user.ui.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Cross-city: site positions, the ferry (socket event and booking) and paying an order from the list. */
class CrossCityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logs [phone] in (its socket registered by a heartbeat) and books a cross-city order 成都东站 -> 重庆北站. */
    private fun crossOrder(phone: String, state: Int = 1): Int {
        // The login comes first so the heartbeat and the booking run as this phone's user.
        AppHost.login(phone)
        (app as OkApplication).sendHeart()
        AppHost.settle(500)
        // Nothing in the app calls orderCrossCity; its sign leaves out an empty remark, so one is given.
        val id = HttpManager.orderCrossCity(0, 1, 1, 5, 300.0, 1, 30.6298, 104.1417, 29.6072, 106.5515, "2030-01-01 09:00",
            30.6298, 104.1417, "成都东站", "重庆北站", "成都东站", "靠窗", 2, "1,3", 1, 1, 4).blockingFirst().data!!["id"].asInt
        // State 1 is left as booked; the tests use 5 and 7 to start from later states.
        if (state != 1) AppHost.control("stub/order/state", "orderId" to id, "state" to state)
        return id
    }

    private fun <A : Activity> start(cls: Class<A>, vararg extras: Pair<String, Any>): A {
        val intent = Intent(app, cls)
        // Only Int and Boolean extras are handled; any other type fails the Boolean cast with
        // ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as Boolean) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun <A : Activity> forResult(from: Activity): A {
        // This consumes the pending start; the cast is unchecked, so a wrong A only fails where
        // the caller uses it.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
    }

    private fun dialogTap(a: Activity, tag: String, text: String) {
        // a must be a FragmentActivity, or the cast throws.
        AppHost.settle { AppHost.dialog(a as androidx.fragment.app.FragmentActivity, tag)?.dialog?.isShowing == true }
        tap((AppHost.dialog(a as androidx.fragment.app.FragmentActivity, tag) as DialogFragment).dialog!!.window!!.decorView, text)
    }

    private fun search(a: Activity, keyword: String) {
        a.findViewById<EditText>(R.id.et_search).setText(keyword)
        AppHost.settle { find(a.window.decorView, keyword) != null }
        tap(a.window.decorView, keyword)
    }

    @Test
    fun sitePositionIsConfirmedWithinTheSite() {
        AppHost.login("13700008201")
        OkApplication.chooseCityName = "成都市"
        val choose = start(ChoosePositionActivity::class.java, "siteId" to 1)
        search(choose, "武侯祠")
        // The first point lies outside the site's range; confirming it shows a toast and leaves
        // the screen open.
        val far = forResult<ConfirmPositionActivity>(choose)
        ShadowToast.reset()
        far.findViewById<TextView>(R.id.tv_action).performClick()
        AppHost.settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("该地点不在站点服务范围内，请重新选择", ShadowToast.getTextOfLatestToast())
        assertFalse(far.isFinishing)
        // The refused screen is closed by hand so the search screen can start a new one.
        far.finish()
        search(choose, "人民公园")
        val near = forResult<ConfirmPositionActivity>(choose)
        val map = near.findViewById<TextureMapView>(R.id.mapView).map
        AppHost.settle { map.mapScreenMarkers.size == 3 } // the point and the site's two anchors
        assertEquals(3, map.mapScreenMarkers.size)
        near.findViewById<TextView>(R.id.tv_action).performClick()
        AppHost.settle { near.isFinishing }
        // Handing the result back makes choose finish with the confirmed name and coordinates.
        shadowOf(choose).receiveResult(near.intent, shadowOf(near).resultCode, shadowOf(near).resultIntent)
        assertTrue(choose.isFinishing)
        val result = shadowOf(choose).resultIntent
        assertEquals(listOf("人民公园", 30.6577, 104.0566), listOf(result.getStringExtra("name"),
            result.getDoubleExtra("lat", 0.0), result.getDoubleExtra("lon", 0.0)))
    }

    @Test
    fun ferryEventOnTripOffersShuttleToPickupSite() {
        val id = crossOrder("13700008211")
        val trip = start(TripActivity::class.java, "id" to id, "type" to 3)
        // The state change is pushed only after the trip has loaded its order.
        AppHost.settle { trip.order != null }
        // Moving the order to state 2 brings up the tagged shuttle dialog, whose shuttle ends at
        // the order's pickup site.
        AppHost.control("stub/order/state", "orderId" to id, "state" to 2)
        dialogTap(trip, "shuttle", "需要")
        val shuttle = AppHost.next(trip) as ShuttleBusActivity
        assertEquals("成都东站", shuttle.findViewById<TextView>(R.id.tv_end).text.toString())
    }

    @Test
    fun shuttleBusBookedFromDropOffAfterTrip() {
        // Booked straight into state 5; moving it to 8 below opens the order detail screen from
        // the trip.
        val id = crossOrder("13700008221", 5)
        val trip = start(TripActivity::class.java, "id" to id, "type" to 3)
        AppHost.settle { trip.order != null }
        AppHost.control("stub/order/state", "orderId" to id, "state" to 8)
        val detail = AppHost.next(trip) as OrderDetailActivity
        dialogTap(detail, "suggest", "需要")
        val shuttle = AppHost.next(detail) as ShuttleBusActivity
        // The shuttle starts at the drop-off site of the cross-city order, at the current time.
        assertEquals("重庆北站" to "现在", shuttle.findViewById<TextView>(R.id.tv_start).text.toString() to
            shuttle.findViewById<TextView>(R.id.tv_time).text.toString())
        shuttle.findViewById<TextView>(R.id.tv_end).performClick()
        val pick = shadowOf(shuttle).nextStartedActivityForResult
        shadowOf(shuttle).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("name", "解放碑").putExtra("lat", 29.5576).putExtra("lon", 106.577))
        val types = shuttle.findViewById<LinearLayout>(R.id.ll_type)
        AppHost.settle { types.childCount > 0 }
        (types.getChildAt(0) as CheckBox).isChecked = true
        shuttle.findViewById<TextView>(R.id.tv_action).performClick()
        AppHost.settle { shuttle.isFinishing }
        assertEquals("预约成功" to Activity.RESULT_OK, ShadowToast.getTextOfLatestToast() to shadowOf(shuttle).resultCode)
        // The shuttle order is listed under TYPE_SPECIAL, with the drop-off site as its start.
        val ferry = HttpManager.myOrderList(1, TripOrderFragment.TYPE_SPECIAL).blockingFirst().data!!.first()
        assertEquals("重庆北站" to "解放碑", ferry.startAddress to ferry.endAddress)
    }

    @Test
    fun crossOrderPaidFromTheListOnlyWhenBillingPays() {
        // In state 7 the order shows in the cross-city list with its pending-payment label.
        crossOrder("13700008231", 7)
        val orders = start(OrderActivity::class.java, "index" to 3)
        val page = orders.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == TripOrderFragment.TYPE_CROSS }
        AppHost.settle { find(page.requireView(), "待支付") != null }
        tap(page.requireView(), "待支付")
        // peek keeps the start pending for forResult, and its intent is reused later to return the
        // result to the list.
        val started = shadowOf(orders).peekNextStartedActivityForResult()
        val pay = forResult<PayCrossActivity>(orders)
        AppHost.settle { pay.findViewById<TextView>(R.id.tv_money).text.isNotEmpty() }
        // Opens the pay dialog, picks rb_ali, confirms, then waits up to 2000 ms for the pay
        // screen to finish.
        fun alipay() {
            pay.findViewById<TextView>(R.id.tv_action).performClick()
            AppHost.settle { AppHost.dialog(pay, "pay")?.dialog?.isShowing == true }
            val d = AppHost.dialog(pay, "pay")!!.requireView()
            d.findViewById<TextView>(R.id.rb_ali).performClick()
            d.findViewById<TextView>(R.id.tv_action).performClick()
            AppHost.settle(2000) { pay.isFinishing }
        }
        alipay()
        // While billing reports unpaid, the pay screen stays open.
        assertFalse(pay.isFinishing)
        try {
            // The server billing switch and PayTask.paid are set together and reset together in
            // finally, so later tests start unpaid.
            AppHost.control("stub/billing", "paid" to true)
            PayTask.paid = true
            alipay()
        } finally {
            AppHost.control("stub/billing", "paid" to false)
            PayTask.paid = false
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        // Returning RESULT_OK to the list makes it reload, after which the pending-payment label
        // is gone.
        shadowOf(orders).receiveResult(started.intent, Activity.RESULT_OK, null)
        AppHost.settle { find(page.requireView(), "待支付") == null }
        assertEquals(null, find(page.requireView(), "待支付"))
    }
}
