/*
 * Drives the charter booking form in MainActivity under Robolectric: login, the time picker, the
 * pick screens, passenger rows and submission, checking the toast each submit check raises. open()
 * must run first. It sets the city and location globals, builds MainActivity, switches to the
 * charter tab and stores the fragment's root view in form, which every helper reads. A pick screen
 * is either answered with a hand-made result (feed) or really built and run (drive), and both hand
 * the result back through main's shadow. Taps, at the end, finds visible labels and clicks the
 * nearest clickable ancestor.
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lanberio.user.Taps.find
import com.lanberio.user.Taps.tap
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Function
import com.lanberio.user.ui.H5Activity
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.charter.CharterFragment
import com.lanberio.user.ui.charter.ChooseUsageActivity
import com.lanberio.user.ui.mine.OrderActivity
import com.lanberio.user.ui.mine.TripOrderFragment
import com.lanberio.user.views.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/** Charter booking in MainActivity's charter tab, its submit checks, and ChooseUsageActivity. */
class CharterTest : AppTest() {
    /**
     * Set only by open(); any helper used before open() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    /**
     * All field lookups go through this root, so ids resolve inside the charter form and not in
     * other tabs of MainActivity.
     */
    private lateinit var form: View

    /** MainActivity as SplashActivity opens it for Chengdu, logged in as [phone], on its charter tab. */
    private fun open(phone: String) {
        AppHost.login(phone)
        // The globals are written before the activity is built, so they are already in place
        // during its setup.
        OkApplication.chooseCityCode = "510105"; OkApplication.chooseCityName = "成都市"; OkApplication.chooseCityId = 1
        OkApplication.lat = 30.65742; OkApplication.lon = 104.06584
        // The tab tapped below is found by the same label text as the third entry here.
        val func = arrayListOf(Function("出租车"), Function("专车"), Function("包车"), Function("跨城出行"))
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("isOpen", true).putParcelableArrayListExtra("func", func)).setup().get()
        // The contact fields asserted later hold the logged-in name and phone, so the tab is
        // switched only once userInfo is non-null.
        AppHost.settle { main.userInfo != null }
        tap(main.findViewById(R.id.tab_service), "包车")
        // first throws NoSuchElementException if the tab switch added no CharterFragment.
        form = main.supportFragmentManager.fragments.first { it is CharterFragment }.requireView()
        // A non-empty tv_phone is taken as the sign that the form has finished loading.
        AppHost.settle { text(R.id.tv_phone).isNotEmpty() }
    }

    private fun text(id: Int) = form.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = form.findViewById<View>(id).performClick()
    /**
     * Lookups are scoped to the include because passenger rows reuse the ids et_name and et_phone.
     */
    private fun contact(id: Int) = form.findViewById<View>(R.id.include).findViewById<EditText>(id)
    /**
     * getChildAt gives null past the last row, so asking for a row that was never added throws
     * NullPointerException.
     */
    private fun row(i: Int, id: Int) = form.findViewById<LinearLayout>(R.id.ll_passenger).getChildAt(i).findViewById<EditText>(id)

    /** Taps [id] and picks day [day] of the time picker; answers the number of days offered. */
    private fun pickTime(id: Int, day: Int): Int {
        click(id)
        AppHost.settle { AppHost.dialog(main, "time")?.dialog?.isShowing == true }
        val d = AppHost.dialog(main, "time")!!.requireView()
        // The wheel's selection is set to index [day]; the item count is read from the same wheel
        // before confirming.
        val days = d.findViewById<WheelView>(R.id.wv_1).apply { seletion = day }.items.size
        d.findViewById<View>(R.id.tv_action).performClick()
        // The fixed wait lets the dialog close and the tapped field update before the caller reads
        // it.
        AppHost.settle(300)
        return days
    }

    /** Taps [id] and answers the screen it opens for a result with [data]. */
    private fun feed(id: Int, vararg data: Pair<String, Any>) {
        click(id)
        // This consumes the recorded start; if the click started nothing, the value is null and
        // started.intent throws.
        val started = shadowOf(main).nextStartedActivityForResult
        val result = Intent()
        // Int and Double keep their types so readers of int and double extras get them; anything
        // else goes as a string. For example, "id" to 1 goes as an Int, "lat" to 30.65742 as a
        // Double and "name" as a String.
        data.forEach { (k, v) -> if (v is Int) result.putExtra(k, v) else if (v is Double) result.putExtra(k, v) else result.putExtra(k, v.toString()) }
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /** Taps [id], runs the screen it opens for a result through [act] and hands its result back. */
    private fun drive(id: Int, act: (Activity) -> Unit): Activity {
        click(id)
        val started = shadowOf(main).nextStartedActivityForResult
        // The class named by the started intent is built with that same intent, so the screen sees
        // the extras the form sent.
        val a = Robolectric.buildActivity(Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java),
            started.intent).setup().get()
        act(a)
        // The result code and intent are only final once act's tap has finished the screen.
        AppHost.settle { a.isFinishing }
        // Whatever code the screen set is forwarded, so a screen that finished without RESULT_OK
        // is passed back as such.
        shadowOf(main).receiveResult(started.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        return a
    }

    private fun search(a: Activity, keyword: String) {
        a.findViewById<EditText>(R.id.et_search).setText(keyword)
        // find skips EditText, so this waits for a result row with the keyword and not for the
        // search field itself.
        AppHost.settle { find(a.window.decorView, keyword) != null }
        tap(a.window.decorView, keyword)
    }

    private fun row(a: Activity, name: String) {
        AppHost.settle { find(a.window.decorView, name) != null }
        tap(a.window.decorView, name)
    }

    private fun submit(): String? {
        // Resetting first makes a null return mean that this click raised no toast.
        ShadowToast.reset()
        click(R.id.tv_action)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun charterBookedAndShownInChartersList() {
        open("13700008101")
        assertEquals("乘客8101", contact(R.id.et_name).text.toString())
        assertEquals("13700008101", contact(R.id.et_phone).text.toString())
        assertEquals("包车调度电话：028-61110003", text(R.id.tv_phone))
        click(R.id.tv_phone)
        assertEquals("tel:028-61110003", shadowOf(main).nextStartedActivity.data.toString())
        click(R.id.tv_rule)
        AppHost.settle { shadowOf(main).peekNextStartedActivity() != null }
        val rule = shadowOf(main).nextStartedActivity
        assertEquals(H5Activity::class.java.name to "包车规则", rule.component!!.className to rule.getStringExtra("title"))

        assertTrue(pickTime(R.id.tv_start_time, 0) in 30..31) // getCharterTime's 30 days
        // With the start on day index 0, end index 2 gives the 2.0-day duration asserted next.
        pickTime(R.id.tv_end_time, 2)
        assertEquals("2.0天", text(R.id.tv_duration))
        drive(R.id.tv_start) { search(it, "天府广场") }
        drive(R.id.tv_end) { search(it, "春熙路") }
        drive(R.id.tv_type) { row(it, "商务型") }
        drive(R.id.tv_provider) { assertEquals("供车单位", it.title.toString()); row(it, "蓉城汽车服务公司") }
        drive(R.id.tv_usage) { assertEquals("车辆用途", it.title.toString()); row(it, "会议接送") }
        assertEquals(listOf("天府广场", "春熙路", "商务型", "蓉城汽车服务公司", "会议接送"),
            listOf(R.id.tv_start, R.id.tv_end, R.id.tv_type, R.id.tv_provider, R.id.tv_usage).map { text(it) })
        // A count of 3 with one passenger row passes: rows may be fewer than the count, but not
        // more.
        form.findViewById<EditText>(R.id.et_count).setText("3")
        click(R.id.iv_add)
        row(0, R.id.et_name).setText("王五")
        row(0, R.id.et_phone).setText("13700008102")

        // null means the submit raised no toast.
        assertEquals(null, submit())
        val charter = main.supportFragmentManager.fragments.first { it is CharterFragment }
        // The success dialog lives in the fragment's child manager, not in main's.
        AppHost.settle { charter.childFragmentManager.findFragmentByTag("suc") != null }
        val suc = (charter.childFragmentManager.findFragmentByTag("suc") as DialogFragment).dialog!!.window!!.decorView
        assertTrue(AppHost.texts(suc).any { it.startsWith("提交成功！") })
        tap(suc, "确定")
        val orders = AppHost.next(main) as OrderActivity
        // After confirming, the form is cleared: fields are empty and every passenger row is
        // removed.
        assertEquals(listOf("", "", "", "", 0), listOf(text(R.id.tv_start_time), text(R.id.tv_start), text(R.id.tv_type),
            text(R.id.et_count), form.findViewById<LinearLayout>(R.id.ll_passenger).childCount))
        val page = orders.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == TripOrderFragment.TYPE_CHARTER }
        AppHost.settle { AppHost.texts(page.requireView()).contains("春熙路") }
        assertEquals(1, orders.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
        assertTrue(AppHost.texts(page.requireView()).toString(), AppHost.texts(page.requireView()).containsAll(listOf("天府广场", "春熙路")))
        // The order is read back from the server to check what the list does not show: passengers,
        // car model and head count.
        val order = HttpManager.myOrderList(1, TripOrderFragment.TYPE_CHARTER).blockingFirst().data!!.first()
        assertEquals(listOf("王五" to "13700008102"), order.orderUserList.map { it.name to it.phone })
        assertEquals("商务型" to 3, order.serverCarModel to order.peopleNumber)
    }

    @Test
    fun submitChecksRunInOrder() {
        open("13700008111")
        // Each submit below fixes only the field the previous toast named, so the sequence of
        // toasts shows the order of the checks.
        assertEquals("请选择用车时间", submit())
        pickTime(R.id.tv_start_time, 0)
        assertEquals("请选择结束时间", submit())
        pickTime(R.id.tv_end_time, 2)
        assertEquals("请选择上车地点", submit())
        feed(R.id.tv_start, "lat" to 30.65742, "lon" to 104.06584, "name" to "天府广场")
        assertEquals("请选择目的地", submit())
        feed(R.id.tv_end, "lat" to 30.655, "lon" to 104.08, "name" to "春熙路")
        assertEquals("请选择车型", submit())
        feed(R.id.tv_type, "name" to "经济型", "id" to 1)
        assertEquals("请选择供车单位", submit())
        feed(R.id.tv_provider, "name" to "市级机关公务车队", "id" to 1, "type" to 1)
        assertEquals("请选择车辆用途", submit())
        feed(R.id.tv_usage, "name" to "公务出行", "id" to 1)
        assertEquals("请填写乘车人数", submit())
        form.findViewById<EditText>(R.id.et_count).setText("1")
        // A count of 1 with no passenger rows yet.
        assertEquals("至少填写一位乘车人信息", submit())
        click(R.id.iv_add)
        // One row against a count of 0.
        form.findViewById<EditText>(R.id.et_count).setText("0")
        assertEquals("乘车人数不能小于预约人数", submit())
        form.findViewById<EditText>(R.id.et_count).setText("1")
        assertEquals("请填写第1位乘客的姓名", submit())
        row(0, R.id.et_name).setText("张三")
        // A 7-digit phone is rejected.
        row(0, R.id.et_phone).setText("1370000")
        assertEquals("乘客“张三”的联系电话填写有误", submit())
        row(0, R.id.et_phone).setText("13700008112")
        // The contact name was pre-filled from the login, so it is cleared to reach this check.
        contact(R.id.et_name).setText("")
        assertEquals("请填写联系人姓名", submit())
        contact(R.id.et_name).setText("李四")
        contact(R.id.et_phone).setText("1234")
        assertEquals("请填写正确的联系电话", submit())
        contact(R.id.et_phone).setText("13700008111")
        // The picked wall-clock time read in the easternmost zone: as if hours had passed since picking.
        val zone = TimeZone.getDefault()
        try {
            // The default zone is JVM-wide, so it is restored in finally to keep it from leaking
            // into later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"))
            assertEquals("用户预约时间已过期，请重新选择时间", submit())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun durationUnderHalfDayIsRefused() {
        open("13700008121")
        pickTime(R.id.tv_start_time, 0)
        ShadowToast.reset()
        // Start and end are both on day index 0, which is shorter than half a day. The end is
        // refused, and the end and duration fields stay empty.
        pickTime(R.id.tv_end_time, 0)
        assertEquals("出行时长不得低于0.5天", ShadowToast.getTextOfLatestToast())
        assertEquals("" to "", text(R.id.tv_end_time) to text(R.id.tv_duration))
        assertEquals("请选择结束时间", submit())
    }

    @Test
    fun countFieldTakesWholeNumbersUpTo999AndBoundsPassengerRows() {
        open("13700008131")
        val count = form.findViewById<EditText>(R.id.et_count)
        "99a9-9".forEach { count.text.append(it.toString()) }
        assertEquals("999", count.text.toString())
        count.setText("")
        ShadowToast.reset()
        // An empty count refuses even the first passenger row.
        click(R.id.iv_add)
        assertEquals("预约人数不能大于乘车人数", ShadowToast.getTextOfLatestToast())
        count.setText("2")
        ShadowToast.reset()
        // With a count of 2, two rows are allowed; the third is refused and the row count stays at
        // 2.
        repeat(2) { click(R.id.iv_add) }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        click(R.id.iv_add)
        assertEquals("预约人数不能大于乘车人数", ShadowToast.getTextOfLatestToast())
        assertEquals(2, form.findViewById<LinearLayout>(R.id.ll_passenger).childCount)
    }

    /** Nothing in the app starts it (see its class comment): started here as a caller would, with its "data". */
    @Test
    fun chooseUsageReturnsThePickedString() {
        val a = Robolectric.buildActivity(ChooseUsageActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ChooseUsageActivity::class.java).putStringArrayListExtra("data", arrayListOf("公务出行", "会议接送"))).setup().get()
        row(a, "会议接送")
        // The picked label comes back under the same "data" key the list was passed in.
        assertEquals(Activity.RESULT_OK to "会议接送", shadowOf(a).resultCode to shadowOf(a).resultIntent.getStringExtra("data"))
        assertTrue(a.isFinishing)
    }
}

/** Finding and tapping what a person sees (shared by the charter and cross-city tests). */
object Taps {
    /** The first visible TextView (not a field) in [v] showing exactly [text]. */
    fun find(v: View, text: String): TextView? = when {
        // An invisible view's whole subtree is skipped, so a hidden copy of a label is never
        // returned.
        v.visibility != View.VISIBLE -> null
        // EditText is excluded so text typed into a search field never matches itself.
        v is TextView && v !is EditText && v.text.toString() == text -> v
        // The search is depth-first in child order; the sequence stops at the first match.
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks what a person taps to choose [text] in [root]: the nearest clickable view around it. */
    fun tap(root: View, text: String) {
        // On failure, the message lists every text under root.
        var v: View? = find(root, text) ?: error("no '$text' in ${AppHost.texts(root)}")
        // This climbs parents until a view has a click listener. For example, a plain label inside
        // a clickable list row resolves to the row. If no ancestor is clickable, v ends null and
        // the next line throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }
}
