/*
 * Robolectric tests of booking on MainActivity's map fragment and of the place chooser, run
 * against the backend started by AppTest. main() sets OkApplication's chosen and located city by
 * hand, builds MainActivity with the extras the splash would pass, and waits for the map
 * fragment's view and, for a logged-in user, the user info. Tests reach the fragment's views
 * through Kotlin synthetic ids on its root view, follow started screens with AppHost.next, return
 * results with result(), and reset toasts before a tap, so each check sees only that tap's toast.
 * Order checks walk the fragment's validations in turn: time, passenger, reason, start, then the
 * order panel.
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.Places
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Function as Func
import com.facebook.drawee.view.SimpleDraweeView
import com.lanberio.user.ui.ChooseCityActivity
import com.lanberio.user.ui.H5Activity
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.mine.SetEmergencyActivity
import com.lanberio.user.ui.trip.ChoosePositionActivity
import com.lanberio.user.ui.trip.MapTripFragment
import com.lanberio.user.ui.trip.OrderOtherActivity
import com.lanberio.user.ui.trip.TripActivity
import com.lanberio.user.ui.trip.adapter.AdsAdapter
import com.lanberio.user.ui.trip.adapter.DepartmentAdapter
import com.lanberio.user.ui.trip.adapter.OpenCityAdapter
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_map_trip.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Taxi and special-car booking on the map screen (MainActivity's MapTripFragment) and the place chooser. */
class BookingTest : AppTest() {
    private fun settle(ms: Long = 5000, done: () -> Boolean = { false }) = AppHost.settle(ms, done)

    /** MainActivity as SplashActivity opens it for an open Chengdu (located at Tianfu Square). */
    private fun main(open: Boolean = true): Pair<MainActivity, View> {
        // These are set before the activity is built, so it starts with a chosen and located city.
        OkApplication.chooseCityName = "成都市"; OkApplication.chooseCityCode = "510105"; OkApplication.chooseCityId = 1
        OkApplication.cityName = "成都市"; OkApplication.cityCode = "510105"
        OkApplication.lat = 30.65742; OkApplication.lon = 104.06584
        val func = arrayListOf("出租车", "专车", "包车", "跨城出行").mapTo(ArrayList()) { Func(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("isOpen", open).putParcelableArrayListExtra("func", func)).setup().get()
        val map = main.supportFragmentManager.fragments.filterIsInstance<MapTripFragment>().first()
        // userId is -1 when nobody is logged in, and then the wait does not require the user info.
        val loggedIn = SPUtils.instance().getInt("userId") != -1
        settle(3000) { map.view != null && (!loggedIn || main.userInfo != null) }
        return main to map.requireView()
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * Clears earlier toasts first, so a null result means this click raised none.
     */
    private fun View.toasted(): String? {
        ShadowToast.reset()
        performClick()
        return toast()
    }
    /**
     * The tab layout's first child holds the tab views, and i indexes into them.
     */
    private fun tab(tabs: ViewGroup, i: Int) = (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.root(): View = window.decorView

    /**
     * Waits for the holder, clicks it, then lets 300 ms of looper time pass for the click's
     * effects.
     */
    private fun RecyclerView.tap(i: Int) {
        settle(3000) { findViewHolderForAdapterPosition(i) != null }
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        settle(300)
    }

    /**
     * Waits until a DialogFragment with this tag has a view and returns that view; the cast throws
     * if none shows within five seconds.
     */
    private fun dialog(fm: FragmentManager, tag: String): View {
        settle(5000) { (fm.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return (fm.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun dialog(a: FragmentActivity, tag: String) = dialog(a.supportFragmentManager, tag)

    /** Hands [child]'s result back to [parent] once it has finished, then lets [after] ms pass. */
    private fun result(child: Activity, parent: Activity, after: Long = 300) {
        assertTrue(settle(5000) { child.isFinishing })
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // The extra wait lets the parent act on the result, for example by loading a route;
        // passing 0 skips it.
        settle(after)
    }

    /** Picks the first tip for [keyword] in a ChoosePositionActivity. */
    private fun pick(cpa: Activity, keyword: String) {
        // Waits for the first row's name to equal the keyword exactly, so a list left from an
        // earlier query is never tapped.
        cpa.root().type(R.id.et_search, keyword)
        val lv = cpa.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_position).mRecyclerView
        assertTrue(settle(5000) { lv.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.tv_name) == keyword })
        lv.tap(0)
    }

    /**
     * Opens OrderOtherActivity through the given view, fills in a passenger and returns the result
     * to main.
     */
    private fun passenger(main: MainActivity, opener: View, name: String, phone: String) {
        opener.performClick()
        val other = AppHost.next(main) as OrderOtherActivity
        other.root().type(R.id.et_name, name)
        other.root().type(R.id.et_phone, phone)
        other.root().click(R.id.tv_action)
        result(other, main)
    }

    /**
     * Used by the order tests: picks the preset time, then the first reason with some details, and
     * checks the reason label.
     */
    private fun timeAndReason(main: MainActivity, v: View) {
        v.tv_time_home.performClick()
        dialog(main, "time").click(R.id.tv_action)
        v.tv_reason.performClick()
        val r = dialog(main, "reason")
        r.findViewById<RecyclerView>(R.id.rv_reason).tap(0)
        r.type(R.id.et_content, "去开会")
        r.click(R.id.tv_action)
        assertEquals("公务出行", v.tv_reason.text.toString())
    }

    private fun destination(main: MainActivity, v: View, keyword: String, after: Long = 300) {
        v.tv_end.performClick()
        val cpa = AppHost.next(main)
        pick(cpa, keyword)
        result(cpa, main, after)
    }

    /**
     * Consumes the next started intent and returns its tel: URI only when it is a dial action;
     * otherwise returns null.
     */
    private fun dialled(a: Activity): String? {
        val i = shadowOf(a).nextStartedActivity
        return if (i?.action == Intent.ACTION_DIAL) i.data.toString() else null
    }

    @Test
    fun mapCentresOnFixAndPinSetsStart() {
        val (_, v) = main()
        val aMap = v.mapView.map
        // The start is filled by reverse-geocoding the fix from AppHost.device, so it is awaited.
        assertTrue(settle(5000) { v.tv_start.text.toString() == "天府广场" })
        assertEquals(30.65742, aMap.cameraPosition.target.latitude, 1e-6)
        // Asks the backend for the driver count at the camera's centre, so the expected message
        // uses the same number the screen shows.
        val near = { HttpManager.getDriverNum(aMap.cameraPosition.target.latitude, aMap.cameraPosition.target.longitude, 2).blockingFirst().data!!["num"].asInt }
        assertTrue(v.tv_msg.text.toString(), settle(3000) { v.tv_msg.text.toString() == "附近有${near()}辆车，在这里上车" })
        // The notice strip is a TextBannerView; with two notices it flips.
        assertTrue(settle(3000) { v.textBanner2.childCount == 2 })
        assertEquals(listOf("节假日用车高峰，请提前预约", "上车请系好安全带，核对车牌后再上车"),
            (0 until v.textBanner2.childCount).map { (v.textBanner2.getChildAt(it) as TextView).text.toString() })
        assertTrue(settle(3000) { (v.iv_banner2 as Banner<*, *>).adapter?.realCount == 1 })
        // dragging the map: the start becomes the nearest address POI
        aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.6561, 104.0821)))
        assertTrue(settle(5000) { v.tv_start.text.toString() == "红星路三段1号" })
        assertTrue(v.tv_msg.text.toString(), settle(3000) { v.tv_msg.text.toString() == "附近有${near()}辆车，在这里上车" })
        AppHost.snap(v, "booking-map")
        // a city that is not open gets no ads
        val closed = main(open = false).second
        settle(2000)
        assertEquals(null, (closed.iv_banner2 as Banner<*, *>).adapter)
    }

    /** An open city's main window pops up the city's ads; a tap on one opens its page, the ✕ closes them. */
    @Test
    fun openCityPopsUpItsAds() {
        val (main, _) = main()
        val ads = dialog(main, "ads")
        val adapter = ads.findViewById<Banner<*, *>>(R.id.banner).adapter as AdsAdapter
        assertEquals(listOf("成都春运专线"), (0 until adapter.realCount).map { adapter.getData(it).name })
        // Searches depth-first for the first Fresco image view inside the dialog.
        fun picture(v: View): View? = v as? SimpleDraweeView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picture(g.getChildAt(it)) } }
        // The banner lays out its pages asynchronously, so the image view is awaited.
        assertTrue(settle(3000) { picture(ads) != null })
        picture(ads)!!.performClick()
        // The ad's name becomes the title of the page it opens.
        assertEquals("成都春运专线", (AppHost.next(main) as H5Activity).intent.getStringExtra("title"))
        ads.click(R.id.iv_close)
        assertTrue(settle(2000) { AppHost.dialog(main, "ads") == null })
    }

    @Test
    fun choosePlaceBySearchHistoryCommonAddressAndCity() {
        AppHost.login("13700061002")
        // Adds two common addresses before the chooser opens; the check further down expects the
        // first one inline.
        HttpManager.addCommonAddress("人民南路一段86号", "成都市", "510105", 30.65742, 104.06584, "公司", 1, null).blockingFirst()
        HttpManager.addCommonAddress("少城路12号", "成都市", "510105", 30.6577, 104.0566, "家", 1, null).blockingFirst()
        OkApplication.chooseCityName = "成都市"; OkApplication.chooseCityId = 1
        // Each call builds a new chooser for a destination (isStart=false).
        val open = { Robolectric.buildActivity(ChoosePositionActivity::class.java, Intent().putExtra("isStart", false)).setup().get() }
        // input tips of the shown city; none found
        var cpa = open()
        cpa.root().type(R.id.et_search, "解放碑")
        // No tip matches this keyword in the shown city, so the empty view shows its message.
        assertTrue(settle(5000) { cpa.findViewById<View>(R.id.tv_empty).isShown })
        assertEquals("没有搜索到相关数据", cpa.root().text(R.id.tv_empty))
        pick(cpa, "春熙路")
        val r = shadowOf(cpa).resultIntent
        // The result carries the tip's fields, plus the area code and the shown city with id 1.
        assertEquals(listOf("春熙路", "春熙路步行街", "510104", "成都市"), listOf("name", "address", "code", "city").map { r.getStringExtra(it) })
        assertEquals(30.655, r.getDoubleExtra("lat", 0.0), 1e-6)
        assertEquals(104.08, r.getDoubleExtra("lon", 0.0), 1e-6)
        assertEquals(1, r.getIntExtra("cityId", 0))
        // another city, through the city list
        cpa = open()
        val lv = cpa.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_position).mRecyclerView
        assertEquals(2, lv.adapter!!.itemCount) // history row + clear footer
        cpa.root().click(R.id.tv_city)
        val city = AppHost.next(cpa) as ChooseCityActivity
        val cities = city.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_city).mRecyclerView
        assertTrue(settle(5000) { (cities.adapter as OpenCityAdapter).mData.isNotEmpty() })
        // Picks the city by name rather than by position, so the list order does not matter.
        cities.tap((cities.adapter as OpenCityAdapter).mData.indexOfFirst { it.name == "重庆市" })
        result(city, cpa)
        assertEquals("重庆市", cpa.root().text(R.id.tv_city))
        pick(cpa, "解放碑")
        // The city chosen on the way, with id 2, travels in the result.
        assertEquals("重庆市", shadowOf(cpa).resultIntent.getStringExtra("city"))
        assertEquals(2, shadowOf(cpa).resultIntent.getIntExtra("cityId", 0))
        // history newest first, cleared with the footer
        cpa = open()
        val list = cpa.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_position).mRecyclerView
        // The two earlier picks are history, newest first, followed by the clear footer: three
        // rows.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("解放碑", list.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tv_name))
        // The footer's first child is the clear button, and clearing asks for confirmation in the
        // tip dialog.
        list.findViewHolderForAdapterPosition(2)!!.itemView.let { (it as ViewGroup).getChildAt(0).performClick() }
        dialog(cpa, "tip").click(R.id.tv_ok)
        assertEquals(0, list.adapter!!.itemCount)
        // common addresses: the first inline, the others in the dialog
        assertTrue(settle(5000) { cpa.findViewById<View>(R.id.cl_usually).isShown })
        assertEquals("公司", cpa.root().text(R.id.tv_name))
        cpa.root().click(R.id.tv_more_address)
        // Row 1 of the dialog is the second common address; choosing it finishes the chooser at
        // once.
        dialog(cpa, "address").findViewById<RecyclerView>(R.id.rv_address).tap(1)
        assertTrue(cpa.isFinishing)
        val a = shadowOf(cpa).resultIntent
        assertEquals(listOf("家", "少城路12号", "510105", "成都市"), listOf("name", "address", "code", "city").map { a.getStringExtra(it) })
        assertEquals(104.0566, a.getDoubleExtra("lon", 0.0), 1e-6)
    }

    @Test
    fun timeReasonAndPassengersCheckedInOrder() {
        AppHost.login("13700061003")
        // Creates an earlier order with a passenger, so the add-passenger dialog has a history row
        // to pick.
        HttpManager.addTaxiOrder("春熙路", 30.655, 104.08, 1, 1, 30.65742, 104.06584, "天府广场", 30.65742, 104.06584,
            1, 0, "2030-01-01 10:00", null, "老王", "13911110000").blockingFirst()
        // no location fix: the start stays unset
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val (main, v) = main()
        // Each tap on the destination toasts the first missing item in the fragment's order of
        // checks.
        assertEquals("请选择出行时间", v.tv_end.toasted())
        v.tv_time_home.performClick()
        dialog(main, "time").click(R.id.tv_action)
        assertTrue(Regex("\\d\\d月\\d\\d日\\d\\d:\\d\\d").matches(v.tv_time_home.text))
        // After switching the order type to tab 1, a passenger is required next.
        tab(v.tab_type, 1)
        assertEquals("请选择乘车人", v.tv_end.toasted())
        v.tv_option.performClick()
        val other = AppHost.next(main) as OrderOtherActivity
        other.root().type(R.id.et_name, "老李")
        other.root().type(R.id.et_phone, "1392222")
        assertEquals("请填写正确的手机号", other.root().findViewById<View>(R.id.tv_action).toasted())
        other.root().type(R.id.et_phone, "13922223333")
        other.root().click(R.id.tv_action)
        result(other, main)
        assertEquals("老李", v.tv_option.text.toString())
        assertEquals("请选择出行事由", v.tv_end.toasted())
        v.tv_reason.performClick()
        val r = dialog(main, "reason")
        val reason = main.supportFragmentManager.findFragmentByTag("reason")!!
        // The chosen passenger's phone is prefilled in the reason dialog's first passenger block.
        assertEquals("13922223333", r.findViewById<View>(R.id.layout_p1).text(R.id.et_phone))
        // a passenger from history, a repeated one, then new ones up to four travellers
        val add = { body: (View) -> Unit ->
            r.click(R.id.iv_add)
            body(dialog(reason.childFragmentManager, "add"))
            settle(2000) { reason.childFragmentManager.findFragmentByTag("add") == null }
        }
        // add() opens the nested dialog from iv_add, runs the body on its view and waits for it to
        // close; this first call picks the history row.
        add { it.findViewById<RecyclerView>(R.id.rv_passenger).tap(0) }
        val rows = r.findViewById<ViewGroup>(R.id.ll_passenger)
        assertEquals("老王", rows.getChildAt(0).text(R.id.tv_name))
        // The repeated passenger is refused with a toast, and the other two are added.
        for ((name, phone) in listOf("老李" to "13922223333", "小张" to "13933334444", "小赵" to "13944445555")) add {
            it.click(R.id.tv_add)
            it.type(R.id.et_name, name)
            it.type(R.id.et_phone, phone)
            val t = it.findViewById<View>(R.id.tv_action).toasted()
            if (name == "老李") assertEquals("联系人老李(13922223333)已经在出行人员中", t)
        }
        // The three rows plus the passenger in layout_p1 make four travellers, the cap that the
        // next tap hits.
        assertEquals(3, rows.childCount)
        assertEquals("出行人数4", r.text(R.id.tv_passenger_num))
        assertEquals("最多添加4位出行人", r.findViewById<View>(R.id.iv_add).toasted())
        // A short phone in a row makes validation name that row's passenger.
        rows.getChildAt(1).type(R.id.et_phone, "139")
        assertEquals("乘客“小张”的手机号有误", r.findViewById<View>(R.id.tv_action).toasted())
        rows.getChildAt(1).type(R.id.et_phone, "13933334444")
        assertEquals("请选择事由", r.findViewById<View>(R.id.tv_action).toasted())
        r.findViewById<RecyclerView>(R.id.rv_reason).tap(1)
        assertEquals("请填写具体内容", r.findViewById<View>(R.id.tv_action).toasted())
        r.type(R.id.et_content, "接客户")
        r.click(R.id.tv_action)
        assertEquals("会议接送", v.tv_reason.text.toString())
        assertEquals("请选择出发地点", v.tv_end.toasted())
        // the start chosen by hand, then the destination chooser opens
        v.tv_start.performClick()
        val start = AppHost.next(main)
        pick(start, "天府广场")
        result(start, main)
        assertEquals("天府广场", v.tv_start.text.toString())
        v.tv_end.performClick()
        // With every check passed, the destination tap starts the chooser; only the recorded
        // intent is inspected.
        val end = shadowOf(main).nextStartedActivity
        assertEquals(ChoosePositionActivity::class.java.name, end.component!!.className)
        assertFalse(end.getBooleanExtra("isStart", true))
    }

    @Test
    fun taxiOrderWithRouteTipAndOtherPassenger() {
        AppHost.login("13700061004")
        val (main, v) = main()
        assertTrue(settle(5000) { v.tv_start.text.toString() == "天府广场" })
        timeAndReason(main, v)
        destination(main, v, "春熙路")
        // Once a destination is set, the confirm panel shows the taxi section, and the time row
        // stays hidden until tab 1.
        assertTrue(v.cl_bottom.isShown && v.cl_taxi.isShown && !v.cl_special.isShown && !v.tv_time.isShown)
        // 代叫 on the confirm panel: time and another passenger
        tab(v.tab_confirm, 1)
        assertTrue(v.tv_time.isShown)
        passenger(main, v.tv_passenger, "老李", "13922225555")
        assertEquals("老李", v.tv_passenger.text.toString())
        // Straight-line distance from start to destination in metres; the screen shows it in km
        // with two decimals.
        val metres = Places.distance(30.65742, 104.06584, 30.655, 104.08).toFloat()
        assertTrue(settle(3000) { v.tv_distance.text.toString() == String.format("预计%.2f公里", metres / 1000) })
        val label = v.mapView.map.mapScreenMarkers.mapNotNull { it.options.icon?.view?.findViewById<TextView>(R.id.tv)?.text?.toString() }
        // The route marker assumes 30 km/h, i.e. 30/3.6 ≈ 8.33 m/s: 2500 m gives 300 s, which
        // shows as 5 minutes.
        assertEquals(listOf(String.format("大约行驶%d分钟", (metres / (30 / 3.6)).toLong() / 60)), label)
        v.tv_tips.performClick()
        val red = dialog(main, "red")
        red.type(R.id.et_money, "5")
        red.click(R.id.tv_ok)
        assertEquals("小费5元", v.tv_tips.text.toString())
        // no emergency contact yet: set it first
        assertEquals("请设置紧急联系人", v.tv_action_taxi.toasted())
        val sos = AppHost.next(main) as SetEmergencyActivity
        sos.root().type(R.id.et_name, "张三")
        sos.root().type(R.id.et_phone, "13900005555")
        sos.root().click(R.id.tv_action)
        assertTrue(settle(5000) { sos.isFinishing })
        v.tv_action_taxi.performClick()
        var trip: Intent? = null
        // Placing the order is asynchronous; if no screen starts, the latest toast becomes the
        // failure message.
        assertTrue(toast(), settle(5000) { trip = shadowOf(main).nextStartedActivity; trip != null })
        assertEquals(TripActivity::class.java.name, trip!!.component!!.className)
        // Taxi orders open TripActivity with type 2, the same type passed to queryOrderInfo below.
        assertEquals(2, trip!!.getIntExtra("type", 0))
        assertFalse(v.cl_bottom.isShown)
        // After ordering, the panel closes and the tip label resets.
        assertEquals("小费", v.tv_tips.text.toString())
        val order = HttpManager.queryOrderInfo(trip!!.getIntExtra("id", 0), 2).blockingFirst().data!!
        assertEquals(listOf("天府广场", "春熙路"), listOf(order.startAddress, order.endAddress))
        assertEquals(5.0, order.tipMoney, 0.0)
        assertEquals(2, order.orderType)
        assertTrue(order.orderUserList.toString(), order.orderUserList.any { it.phone == "13922225555" })
    }

    @Test
    fun specialCarOrderWithTypeAndSupplyingUnit() {
        AppHost.login("13700061005")
        // Stores the emergency contact up front, so the order goes through without the set-contact
        // step.
        HttpManager.setEmergency("张三", "13900006666").blockingFirst()
        val (main, v) = main()
        tab(main.tab_service, 1)
        assertTrue(settle(5000) { v.tv_start.text.toString() == "天府广场" })
        timeAndReason(main, v)
        destination(main, v, "春熙路")
        assertTrue(v.cl_special.isShown && !v.cl_taxi.isShown)
        // Three car types load for the route.
        assertTrue(settle(5000) { v.ll_type.childCount == 3 })
        assertEquals("经济型", v.ll_type.getChildAt(0).text(R.id.tv_name))
        assertEquals("请选择车型", v.tv_action_special.toasted())
        val units = v.rv_department
        val adapter = units.adapter as DepartmentAdapter
        // Choosing the third type loads its two supplying units.
        v.ll_type.getChildAt(2).performClick()
        assertTrue(settle(5000) { adapter.itemCount == 2 })
        assertEquals("请选择供车单位", v.tv_action_special.toasted())
        units.tap(1)
        // check holds the index of the picked unit, and -1 when none is picked.
        assertEquals(1, adapter.check)
        AppHost.snap(main.window.decorView, "booking-special")
        // another car type asks for the unit again
        v.ll_type.getChildAt(0).performClick()
        // Changing the car type resets check to -1 and reloads the units; the wait also requires
        // the second unit's carpooling flag to read "1".
        assertTrue(settle(5000) { adapter.check == -1 && adapter.mData[1].carpooling == "1" })
        assertEquals("请选择供车单位", v.tv_action_special.toasted())
        // a unit with only a carpool seat asks for consent, then orders
        units.tap(1)
        val map = main.supportFragmentManager.fragments.filterIsInstance<MapTripFragment>().first()
        // That unit asks for carpool consent in a dialog held by the fragment's child manager;
        // accepting it places the order.
        dialog(map.childFragmentManager, "no").click(R.id.tv_ok)
        var trip: Intent? = null
        assertTrue(toast(), settle(5000) { trip = shadowOf(main).nextStartedActivity; trip != null })
        // Special-car orders open TripActivity with type 1.
        assertEquals(1, trip!!.getIntExtra("type", 0))
        val order = HttpManager.queryOrderInfo(trip!!.getIntExtra("id", 0), 1).blockingFirst().data!!
        // The carpool consent ends up in the order's remark.
        assertEquals(listOf("经济型", "接受拼车", "公务出行", "去开会"),
            listOf(order.serverCarModel, order.remark, order.reasonsTravelName, order.reasonsTravelDetail))
        assertEquals(2, order.serviceUnitType)
    }

    @Test
    fun backClosesPanelCallsDialAndNoUnitNearby() {
        AppHost.login("13700061006")
        val (main, v) = main()
        assertTrue(settle(5000) { v.tv_start.text.toString() == "天府广场" && OkApplication.phoneService.isNotEmpty() })
        // Both call buttons start a dial intent; the service number is OkApplication.phoneService.
        v.tv_110.performClick()
        assertEquals("tel:110", dialled(main))
        v.tv_service.performClick()
        assertEquals("tel:028-61110000", dialled(main))
        // special car from a spot far from every supplying unit
        tab(main.tab_service, 1)
        // At this spot the start text becomes empty, which the wait below checks.
        v.mapView.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(31.5, 105.2)))
        assertTrue(settle(5000) { v.tv_start.text.isEmpty() })
        timeAndReason(main, v)
        // re-centring on the route before it is drawn
        destination(main, v, "春熙路", after = 0)
        assertTrue(v.iv_location2.isShown)
        v.iv_location2.performClick()
        assertTrue(settle(5000) { v.ll_type.childCount == 3 })
        v.ll_type.getChildAt(0).performClick()
        // No supplying unit is near this start, so the no-car panel offers the service phone.
        assertTrue(settle(5000) { v.cl_no_car.isShown })
        v.tv_phone.performClick()
        assertEquals("tel:028-61110000", dialled(main))
        // The first back press closes the order panel and returns to the start view, which fills
        // with the fix's address again; the second back press finishes main.
        main.onBackPressed()
        assertFalse(v.cl_bottom.isShown || main.isFinishing)
        assertTrue(v.findViewById<View>(R.id.bottom).isShown)
        assertTrue(settle(5000) { v.tv_start.text.toString() == "天府广场" })
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
