/*
 * Drives the order screens end to end against the test backend. Trips books taxi, special-car and
 * charter orders through HttpManager, moves them through states with control calls, and opens
 * activities with Robolectric to read and tap their views. Each test logs in, builds its own
 * orders and follows one flow: list paging, paying, complaints, the finished track, cancel
 * details, audits or logistics. Most waits go through Trips.until, which fails the test when its
 * condition does not hold in time.
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.activity.TitleActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.Polyline
import com.lanberio.user.Trips.click
import com.lanberio.user.Trips.text
import com.lanberio.user.Trips.until
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.RRetrofit
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.mine.OrderActivity
import com.lanberio.user.ui.trip.ComplainActivity
import com.lanberio.user.ui.trip.DriverDetailActivity
import com.lanberio.user.ui.trip.OrderCancelDetailActivity
import com.lanberio.user.ui.trip.OrderCheckActivity
import com.lanberio.user.ui.trip.OrderCheckDetailActivity
import com.lanberio.user.ui.trip.OrderDetailActivity
import com.lanberio.user.ui.trip.OrderDetailWithMapActivity
import com.lanberio.user.ui.trip.PriceDetailActivity
import com.lanberio.user.ui.trip.TripActivity
import com.lanberio.user.utils.pay.PayUtil
import com.lanberio.user.views.RatingBar
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KClass

/** The order tests' own helpers: orders booked and moved as the app and dispatch do, screens read and tapped. */
internal object Trips {
    /**
     * Read on each use, so it is always the Application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as OkApplication

    /** A ride from 天府广场 booked through HttpManager as MapTripFragment books it (kind 1 special car of [unit], 2 taxi). */
    fun book(kind: Int = 2, unit: Int = 3, end: Pair<Double, Double> = 30.6571 to 104.0809, users: String = ""): Int =
        HttpManager.addTaxiOrder("春熙路", end.first, end.second, 1, kind, 30.65742, 104.06584, "天府广场", 30.65742, 104.06584,
            0, 0, "2030-01-01 08:00", null, null, null, 1, 1, kind, unit, orderUsernfo = users, reasonsTravelId = 1)
            .blockingFirst().data!!["id"].asInt

    /** A charter order as CharterFragment submits it; answers its id. */
    fun charter(): Int {
        // The charter answer is not read for an id; the id comes from the first entry of the
        // user's order list (page 1, size 5), so the charter must be listed first there.
        HttpManager.orderCharteredCar(1.0, "乘客", "13900007702", "春熙路", 30.6571, 104.0809, "2030-01-02 08:00", 0, 1, "[]", 1,
            "天府广场", 30.65742, 104.06584, 1, 1, 1, 1, "天府广场", 30.65742, 104.06584, "2030-01-01 08:00").blockingFirst()
        return HttpManager.myOrderList(1, 5).blockingFirst().data!!.first().orderId
    }

    /**
     * One control call per state, in the order given, so move(id, 2, 5, 7) walks the order through
     * three steps.
     */
    fun move(id: Int, vararg states: Int) = states.forEach { AppHost.control("stub/order/state", "orderId" to id, "state" to it) }

    /**
     * One driver position for the order; finishedOrderShowsItsTrackOnTheMap records two and then
     * expects a 3-point track.
     */
    fun drive(id: Int, lat: Double, lon: Double) = AppHost.control("stub/driver/position", "orderId" to id, "lat" to lat, "lon" to lon)

    /** Registers the app's socket connection for the logged-in user by a heartbeat and waits for the answer. */
    fun online() {
        // Set from the socket listener's callback and polled by until below.
        var ok = false
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            // Any frame containing the quoted OK counts as the heartbeat's answer.
            override fun onMessageReceived(s: String) { if (s.contains("\"OK\"")) ok = true }
        })
        // Sends a heartbeat on every poll until an answer arrives, so a heartbeat sent before the
        // socket connected is retried; the assert fails after 10 s.
        until(10000) { if (!ok) app.sendHeart(); ok }
    }

    /**
     * Builds the activity with an intent carrying the given Int extras and runs setup (create,
     * start, resume, visible). Answers the controller, so a test can pause and resume the screen.
     */
    fun <T : Activity> open(cls: KClass<T>, vararg extras: Pair<String, Int>) =
        Robolectric.buildActivity(cls.java, Intent(app, cls.java).apply { extras.forEach { putExtra(it.first, it.second) } }).setup()

    /**
     * Waits at most ms (6 s by default) through AppHost.settle and fails the test if cond never
     * holds.
     */
    fun until(ms: Long = 6000, cond: () -> Boolean) = assertTrue(AppHost.settle(ms, cond))
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Works only on TitleActivity screens; any other activity throws ClassCastException.
     */
    fun title(a: Activity) = (a as TitleActivity).titleBar.titleView.text.toString()
    /**
     * Null when no toast has been shown since the last reset.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /** A tap as a person makes it: only on a shown, enabled view. */
    fun tap(v: View) = assertTrue("$v", v.isShown && v.isEnabled).also { v.performClick() }
    fun click(a: Activity, id: Int) = tap(a.findViewById(id))
    /**
     * Needs the fragment's view to exist, so call it after dialog() has waited for that view.
     */
    fun click(d: Fragment, id: Int) = tap(d.view!!.findViewById(id))

    /** Screens of earlier tests are never destroyed here: their pay listeners are dropped as onDestroy would. */
    fun forgetScreens() = (PayUtil::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(PayUtil) as MutableList<*>).clear()

    /** The dialog [tag] once its view is made. */
    fun dialog(a: FragmentActivity, tag: String, fm: () -> DialogFragment? = { AppHost.dialog(a, tag) }): DialogFragment {
        // Waits for the view and not just the fragment, because taps need the dialog's layout
        // inflated. The fm lambda lets a caller look in a child fragment manager, as the audit
        // dialog needs.
        until { fm()?.view != null }
        return fm()!!
    }

    /** No request under way: a page loads twice when first selected, and a late answer would replace the list a test acts on. */
    fun quiet() = (RRetrofit.instance().callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0

    /**
     * R.id.lvCar is the list in the order pages; the audit pages pass R.id.lv_check.
     */
    fun list(page: Fragment, id: Int = R.id.lvCar) = page.view!!.findViewById<SwipeRefreshRecyclerLayout>(id)
    fun rows(l: SwipeRefreshRecyclerLayout) = AppHost.texts(l)
    /**
     * Searches only the rows laid out now; first throws NoSuchElementException when no row shows
     * the text, so scroll the row into view before calling this.
     */
    fun row(l: SwipeRefreshRecyclerLayout, text: String): View = l.mRecyclerView.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { AppHost.texts(it).contains(text) }
    }

    /** The page of a ViewPager host whose arguments have this "type". */
    fun page(a: FragmentActivity, type: Int) = a.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == type }
}

class OrdersTest : AppTest() {
    /**
     * Runs before each test, so only the screens that test opens hold pay listeners.
     */
    @Before
    fun forgetScreens() = Trips.forgetScreens()

    @Test
    fun orderListsPageRefreshAndRouteByState() {
        AppHost.login("13900007702")
        Trips.charter()
        // Twenty-one taxis overflow a 20-row page. The first load shows 20 rows, a scroll adds the
        // 21st, and a further scroll shows the end footer 没有更多.
        val taxis = (1..21).map { Trips.book() }
        // Only the newest taxi moves on, to the state whose row reads 待支付; the other twenty stay
        // at 等待应答.
        Trips.move(taxis.last(), 2, 5, 7)
        // Pager positions 0, 1 and 2 hold the pages of type 1, 5 and 2, and "index" 1 opens on the
        // type-5 page.
        val orders = Trips.open(OrderActivity::class, "index" to 1).get()
        assertEquals(1, orders.findViewById<ViewPager>(R.id.view_pager).currentItem)
        // The charter is listed on the type-5 page as 待处理, and the type-1 page is empty for this
        // user.
        until { Trips.rows(Trips.list(Trips.page(orders, 5))).contains("待处理") }
        orders.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        until { Trips.rows(Trips.list(Trips.page(orders, 1))).contains("暂无数据") }
        orders.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val taxi = Trips.list(Trips.page(orders, 2))
        until { taxi.mRecyclerView.adapter!!.itemCount == 20 }
        AppHost.snap(orders.window.decorView, "orders-taxi")
        // A scroll far past the end reaches the bottom, which loads the next page.
        taxi.mRecyclerView.scrollBy(0, 100000)
        until { taxi.mRecyclerView.adapter!!.itemCount == 21 }
        taxi.mRecyclerView.scrollBy(0, 100000)
        until { Trips.rows(taxi).contains("没有更多") }
        taxi.mRecyclerView.scrollToPosition(0)
        until { Trips.rows(taxi).contains("待支付") }
        Trips.row(taxi, "待支付").performClick()
        val detail = AppHost.next(orders)
        assertTrue(detail is OrderDetailActivity)
        // The order moves on before the result arrives, so the reload that RESULT_OK triggers
        // shows 待评价.
        Trips.move(taxis.last(), 8) // paid elsewhere: RESULT_OK reloads the list
        shadowOf(orders).receiveResult(detail.intent, Activity.RESULT_OK, null)
        until { Trips.rows(taxi).contains("待评价") }
        // A row still waiting for a driver opens TripActivity instead of the detail.
        Trips.row(taxi, "等待应答").performClick()
        assertTrue(AppHost.next(orders) is TripActivity)
        Trips.move(taxis[19], 10) // cancelled by dispatch; the user pulls to refresh
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(taxi) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        until { Trips.rows(taxi).contains("已取消") }
    }

    @Test
    fun detailPaysByBalanceThenEvaluatesAndSharesTheRedEnvelope() {
        AppHost.login()
        val id = Trips.book()
        Trips.move(id, 2, 5, 7)
        val detail = Trips.open(OrderDetailActivity::class, "id" to id, "type" to 2).get()
        until { text(detail, R.id.tv_action) == "立即支付" }
        // The pay button is tapped only after a further second has passed since its text appeared.
        AppHost.settle(1000)
        click(detail, R.id.tv_action)
        val pay = Trips.dialog(detail, "pay")
        // The balance option's label carries the available balance.
        assertTrue(AppHost.texts(pay.view!!).any { it.startsWith("余额支付（可用余额¥") })
        click(pay, R.id.rb_balance)
        click(pay, R.id.tv_action)
        until { text(detail, R.id.tv_action) == "匿名评价" }
        assertEquals("支付成功", Trips.toast())
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val rating = detail.findViewById<RatingBar>(R.id.rating)
        rating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 10f, 0)) // the fifth star
        val labels = detail.findViewById<android.view.ViewGroup>(R.id.fl_label)
        // A rating brings out four labels, and the third is checked before the rating is
        // submitted.
        assertEquals(4, labels.childCount)
        labels.getChildAt(2).performClick()
        // With a rating set, the same action button submits the evaluation, which shows 评价成功 and
        // opens the red-envelope dialog.
        click(detail, R.id.tv_action)
        val red = Trips.dialog(detail, "red")
        assertEquals("评价成功", Trips.toast())
        assertTrue(AppHost.texts(red.view!!).toString(), AppHost.texts(red.view!!).any { it.contains("3.00元打车红包") })
        // Taking the envelope opens the share dialog; sharing to WeChat then brings back a red
        // dialog that names the amount received.
        click(red, R.id.tv_ok)
        click(Trips.dialog(detail, "share"), R.id.tv_wechat)
        until { AppHost.dialog(detail, "red")?.view?.let { v -> AppHost.texts(v).any { it.contains("您收到一个3.00元") } } == true }
        // Once evaluated, the rating no longer takes taps, the chosen label is fixed, and the
        // action button is hidden.
        assertFalse(rating.clickable)
        assertTrue((labels.getChildAt(2) as CheckBox).let { it.isChecked && !it.isEnabled })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_action).visibility)
    }

    @Test
    fun payWaysAnswerUnpaidUntilBillingPays() {
        AppHost.login("13900007703") // a new user: no balance, new-user coupons
        val id = Trips.book(end = 30.6298 to 104.1417)
        Trips.move(id, 2, 5, 7)
        val c = Trips.open(OrderDetailActivity::class, "id" to id, "type" to 2)
        val detail = c.get()
        until { text(detail, R.id.tv_action) == "立即支付" }
        AppHost.settle(1000)
        click(detail, R.id.tv_action)
        var pay = Trips.dialog(detail, "pay")
        // This new user has no balance, so the balance option is disabled.
        assertFalse(pay.view!!.findViewById<View>(R.id.rb_balance).isEnabled)
        click(pay, R.id.rb_wx)
        click(pay, R.id.tv_action)
        // Pausing and resuming makes the detail check the WeChat payment; billing does not report
        // it paid, so the check ends in 支付失败.
        c.pause().resume() // back from the WeChat mini program
        until { Trips.toast() == "支付失败" }
        try {
            // Two rounds by Alipay with a coupon. With billing and PayTask both unpaid, the button
            // must stay 立即支付; with both paid, it turns to 匿名评价.
            for (paid in listOf(false, true)) {
                AppHost.control("stub/billing", "paid" to paid)
                PayTask.paid = paid
                AppHost.settle(500)
                click(detail, R.id.tv_action)
                pay = Trips.dialog(detail, "pay")
                click(pay, R.id.tv_coupon)
                val coupons = pay.view!!.findViewById<RecyclerView>(R.id.rv_coupon)
                until { coupons.childCount > 0 }
                coupons.getChildAt(0).performClick()
                click(pay, R.id.rb_ali)
                click(pay, R.id.tv_action)
                // A fixed wait rather than until, because in the unpaid round nothing should
                // change.
                AppHost.settle(1500)
                assertEquals(if (paid) "匿名评价" else "立即支付", text(detail, R.id.tv_action))
            }
        } finally {
            AppHost.control("stub/billing", "paid" to false)
            PayTask.paid = false
        }
        // The coupon picked in the paid round is recorded on the order as 5.0.
        assertEquals(5.0, HttpManager.queryOrderInfo(id, 2).blockingFirst().data!!.couponMoney, 0.001)
    }

    @Test
    fun detailLeadsToComplaintDriverAndPriceDetail() {
        AppHost.login()
        val id = Trips.book()
        Trips.move(id, 2, 5, 7, 8)
        // The order is evaluated with the remark 驾驶平稳, which the driver page must later show.
        HttpManager.orderEvaluate(id, 4, 2, "驾驶平稳").blockingFirst()
        val detail = Trips.open(OrderDetailActivity::class, "id" to id, "type" to 2).get()
        until { Trips.title(detail) == "行程结束" }
        (detail as TitleActivity).titleBar.getRightButton(0)!!.performClick()
        val complain = AppHost.next(detail) as ComplainActivity
        // Submitting with no reason only shows a toast; once the second radio is chosen, the
        // complaint goes through and closes its screen.
        click(complain, R.id.tv_action)
        assertEquals("请选择投诉原因", Trips.toast())
        complain.findViewById<android.widget.RadioGroup>(R.id.rg_reason).getChildAt(1).performClick()
        click(complain, R.id.tv_action)
        until { complain.isFinishing }
        assertEquals("投诉成功", Trips.toast())
        // The driver's header opens DriverDetailActivity.
        click(detail, R.id.iv_header_home)
        val driver = AppHost.next(detail) as DriverDetailActivity
        until { text(driver, R.id.tv_name).contains("师傅") && AppHost.texts(driver.window.decorView).contains("驾驶平稳") }
        click(detail, R.id.tv_detail)
        val price = AppHost.next(detail) as PriceDetailActivity
        assertTrue(AppHost.texts(price.window.decorView).any { it.startsWith("起步价") })
    }

    @Test
    fun finishedOrderShowsItsTrackOnTheMap() {
        AppHost.login()
        val id = Trips.book()
        Trips.move(id, 2, 5)
        // Two driver positions are recorded while the ride is under way, before states 7 and 8.
        Trips.drive(id, 30.6600, 104.0700)
        Trips.drive(id, 30.6580, 104.0790)
        Trips.move(id, 7, 8)
        val map = Trips.open(OrderDetailWithMapActivity::class, "id" to id, "type" to 2).get()
        until { Trips.title(map) == "待评价" }
        val aMap = map.findViewById<TextureMapView>(R.id.mapView).map
        // The map's polylines are read by reflection from AMap's private field.
        val lines = AMap::class.java.getDeclaredField("polylines").apply { isAccessible = true }
        until { (lines.get(aMap) as List<*>).isNotEmpty() }
        // The first track drawn must have 3 points.
        assertEquals(3, ((lines.get(aMap) as List<*>)[0] as Polyline).points.size)
        // On the map screen, the action button goes on to OrderDetailActivity.
        click(map, R.id.tv_action)
        assertTrue(AppHost.next(map) is OrderDetailActivity)
    }

    @Test
    fun cancelDetailTellsWhoCancelledAndWhy() {
        AppHost.login()
        // Three cancellations from three sides: the user cancels, dispatch moves the order to
        // state 10, and a special-car order of unit 1 is refused through orderAuth with 超出预算.
        val mine = Trips.book()
        HttpManager.cancelOrder(mine, 2, "行程有变，暂不需要用车").blockingFirst()
        val dispatch = Trips.book()
        Trips.move(dispatch, 10)
        val refused = Trips.book(1, 1)
        HttpManager.orderAuth(refused, 3, "超出预算").blockingFirst()
        val fields = listOf(R.id.tv_state, R.id.tv_side, R.id.tv_money, R.id.tv_reason, R.id.tv_describe)
        // For each order, the cancel detail must show state, side, fee, reason and description in
        // this order; a dispatch cancel has an empty reason, and every fee is 0.00.
        for ((id, want) in listOf(mine to listOf("已取消", "用户取消", "0.00", "行程有变，暂不需要用车", "无"),
                dispatch to listOf("已取消", "调度取消", "0.00", "", "无"),
                refused to listOf("审核失败", "部门取消", "0.00", "超出预算", "无"))) {
            val c = Trips.open(OrderCancelDetailActivity::class, "id" to id, "type" to 2).get()
            // Waits until the detail's answer has filled tv_state before reading every field.
            until { text(c, R.id.tv_state).isNotEmpty() }
            assertEquals(want, fields.map { text(c, it) })
        }
    }

    @Test
    fun auditorPassesAndRefusesFromTheMainMenu() {
        AppHost.login("13900007706")
        // Of the three special-car orders, only those of units 2 and 1 await audit, so the all
        // page shows exactly two 待审核 rows.
        Trips.book(1, 2)
        Trips.book(1, 1, users = """[{"name":"张三","phone":"13900001111"}]""") // the newest: the first row, passed
        Trips.book(1, 3) // the platform's own car needs no audit
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds for the main screen's start-up before the menu is used.
        AppHost.settle(2000)
        click(main, R.id.tv_menu)
        click(main, R.id.tv_check)
        val check = AppHost.next(main) as OrderCheckActivity
        val pager = check.findViewById<ViewPager>(R.id.view_pager)
        val all = Trips.list(Trips.page(check, 0), R.id.lv_check)
        until { Trips.rows(all).count { it == "待审核" } == 2 }
        assertFalse(Trips.rows(all).contains("审核失败"))
        pager.currentItem = 1
        val pendingPage = Trips.page(check, 1)
        val pending = Trips.list(pendingPage, R.id.lv_check)
        // Both pending rows must show their 通过 button, and no request may be running, before any
        // row is tapped.
        until { Trips.rows(pending).count { it == "通过" } == 2 && Trips.quiet() }
        // Passes the first pending row, then refuses the next. Each action opens an auth dialog in
        // the page's child fragment manager, and tv_ok confirms it.
        for (action in listOf(R.id.tv_pass, R.id.tv_refuse)) {
            Trips.row(pending, "待审核").findViewById<View>(action).performClick()
            click(Trips.dialog(check, "auth") { pendingPage.childFragmentManager.findFragmentByTag("auth") as DialogFragment? }, R.id.tv_ok)
            // Waits for the success toast and for the refresh it starts to end; the reset makes
            // the second round wait for its own toast.
            until { ShadowToast.showedToast("操作成功") && !pending.isRefreshing }
            ShadowToast.reset()
        }
        until { Trips.rows(pending).contains("暂无数据") }
        pager.currentItem = 2
        val audited = Trips.list(Trips.page(check, 2), R.id.lv_check)
        until { Trips.rows(audited).containsAll(listOf("审核成功", "审核失败")) }
        Trips.row(audited, "审核成功").performClick()
        val info = AppHost.next(check) as OrderCheckDetailActivity
        // The passenger shown is the one passed in users when the order was booked.
        until { text(info, R.id.tv_passenger) == "张三(13900001111)" }
        AppHost.snap(info.window.decorView, "order-check-detail")
        assertEquals("公务出行", text(info, R.id.tv_trip_reason))
    }

    @Test
    fun logisticsListPaysAndCancels() {
        AppHost.login()
        // "index" 4 opens the type-4 logistics page; its three orders are not booked here, so they
        // must already exist for the default user.
        val orders = Trips.open(OrderActivity::class, "index" to 4).get()
        val list = Trips.list(Trips.page(orders, 4))
        until { Trips.rows(list).containsAll(listOf("待接单", "取货中(需补差价)", "待支付")) }
        Trips.row(list, "待支付").findViewById<View>(R.id.tv_pay).performClick()
        var pay = Trips.dialog(orders, "pay")
        // The unpaid order's fare is 36.00, paid from balance; afterwards no row reads 待支付.
        assertTrue(AppHost.texts(pay.view!!).contains("¥36.00"))
        click(pay, R.id.rb_balance)
        click(pay, R.id.tv_action)
        until { !Trips.rows(list).contains("待支付") }
        try {
            for (paid in listOf(false, true)) {
                AppHost.control("stub/billing", "paid" to paid)
                PayTask.paid = paid
                // The order needing a difference payment is paid by Alipay twice; its row shows
                // 已支付差价 only in the round where billing reports paid.
                Trips.row(list, "取货中(需补差价)").findViewById<View>(R.id.tv_pay).performClick()
                AppHost.settle(300)
                pay = Trips.dialog(orders, "pay")
                // The difference to pay is 12.50 in both rounds.
                assertTrue(AppHost.texts(pay.view!!).contains("¥12.50"))
                click(pay, R.id.rb_ali)
                click(pay, R.id.tv_action)
                AppHost.settle(1500)
                assertEquals(paid, Trips.rows(list).contains("已支付差价"))
            }
        } finally {
            AppHost.control("stub/billing", "paid" to false)
            PayTask.paid = false
        }
        // Cancelling the order still waiting to be taken asks for confirmation first, then the
        // list shows 已取消.
        Trips.row(list, "待接单").findViewById<View>(R.id.tv_cancel).performClick()
        val tip = Trips.dialog(orders, "cancel")
        assertTrue(AppHost.texts(tip.view!!).contains("是否确认取消订单？"))
        click(tip, R.id.tv_ok)
        until { Trips.rows(list).contains("已取消") }
    }
}
