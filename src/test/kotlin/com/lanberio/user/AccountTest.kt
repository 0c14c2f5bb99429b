/*
 * Robolectric tests that drive the account screens against the backend started by AppTest. Each
 * test logs in through AppHost or the login screen, builds MainActivity, taps through the child
 * screens and then checks shared preferences, OkApplication fields and the texts shown. Screens a
 * tap starts are followed with AppHost.next, finished screens hand their results back through
 * back(), and anything asynchronous is awaited with AppHost.settle. The backend runs once per JVM,
 * and each test uses a different phone number, so each works on its own account there. SMS codes
 * are read back from the backend with code().
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.utils.SPUtils
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.google.gson.JsonParser
import com.lanberio.user.db.HistoryDBManager
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.ChooseCityActivity
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.SplashActivity
import com.lanberio.user.ui.login.BindPhoneActivity
import com.lanberio.user.ui.login.LoginActivity
import com.lanberio.user.ui.mine.AccountSafeActivity
import com.lanberio.user.ui.mine.AddressSettingActivity
import com.lanberio.user.ui.mine.ChangePhoneActivity
import com.lanberio.user.ui.mine.EditEmergencyActivity
import com.lanberio.user.ui.mine.ModifyPhoneActivity
import com.lanberio.user.ui.mine.SetEmergencyActivity
import com.lanberio.user.ui.mine.UnregisterActivity
import com.lanberio.user.ui.mine.VerifyPhoneForUpdatePwdActivity
import com.lanberio.user.ui.trip.ChoosePositionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account: main screen, login, logged out elsewhere, account safety, emergency contact, common addresses. */
class AccountTest : AppTest() {
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The latest toast text; each check reads it right after the tap that should raise it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Asks the backend which SMS code it issued for this phone; the JSON answer carries the code
     * as a string under data.
     */
    private fun code(phone: String) =
        JsonParser.parseString(AppHost.control("stub/sms/code", "phone" to phone)).asJsonObject["data"].asString

    /** Taps row [p] of the list [id] once it is laid out. */
    private fun Activity.row(id: Int, p: Int) {
        // The id may name a plain RecyclerView or a SwipeRefreshRecyclerLayout that wraps one; any
        // other view type fails the cast.
        val rv = findViewById<View>(id).let { it as? RecyclerView ?: (it as cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout).mRecyclerView }
        // The list fills asynchronously, so the holder is awaited for up to five seconds (settle's
        // default), and the test fails if it never appears.
        assertTrue(AppHost.settle { rv.findViewHolderForAdapterPosition(p) != null })
        rv.findViewHolderForAdapterPosition(p)!!.itemView.performClick()
    }

    /** Hands the result [from] finished with to [to], as the system would. */
    private fun back(from: Activity, to: Activity) {
        // Robolectric does not deliver activity results by itself. The child must finish first;
        // then its result code and data go to the parent through receiveResult, which matches the
        // request by the child's own intent.
        assertTrue(AppHost.settle { from.isFinishing })
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /**
     * Builds MainActivity with isOpen=true; setup() takes it through create, start and resume.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("isOpen", true)).setup().get()

    /** True once the socket answered a heartbeat of this session (the backend knows the user's connection). */
    private fun heartbeatAnswered(): () -> Boolean {
        var ok = false
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(s: String) {
                if (s.contains("\"OK\"")) ok = true
            }
        })
        return { ok }
    }

    @Test
    fun mainShowsCityServicesAndUser() {
        val phone = "13755500002"
        AppHost.login(phone)
        // The emergency contact is stored on the backend before the splash, so main can read it
        // with the user info.
        HttpManager.setEmergency("王五", "13755509999").blockingFirst()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = AppHost.next(splash) as MainActivity
        // The user info and the service phone arrive separately, so both are awaited before the
        // checks.
        assertTrue(AppHost.settle { main.userInfo != null && OkApplication.phoneService.isNotEmpty() })
        assertEquals("成都市", main.text(R.id.tv_city))
        assertEquals(listOf("出租车", "专车", "包车"), AppHost.texts(main.findViewById(R.id.tab_service)))
        assertEquals("13755509999", OkApplication.emergency)
        assertEquals("028-61110000", OkApplication.phoneService)
        // The login label masks the middle four digits: 13755500002 becomes 137****0002.
        assertEquals("137****0002", main.text(R.id.tv_login))
        assertFalse(main.isTripping())
        // another city: its services replace the tabs
        main.tap(R.id.tv_city)
        val choose = AppHost.next(main) as ChooseCityActivity
        // When the city chooser is opened from main, it gets changeRoot=true.
        assertTrue(choose.intent.getBooleanExtra("changeRoot", false))
        // Picks row 0 of the city list; the checks below expect it to be the city with id 3, which
        // has two services.
        choose.row(R.id.lv_city, 0)
        back(choose, main)
        assertEquals("北京市", main.text(R.id.tv_city))
        assertEquals(listOf("出租车", "专车"), AppHost.texts(main.findViewById(R.id.tab_service)))
        assertEquals(3, OkApplication.chooseCityId)
    }

    @Test
    fun loginFromMainRefusesBadInputStoresLoginAndRefreshes() {
        val phone = "13755500003"
        val main = main()
        // a heartbeat loop left by an earlier test's app (every 5 s, on this JVM's one socket) ends while logged out
        AppHost.settle(5500)
        // The listener is registered after the wait, so only answers that come after this test's
        // login count.
        val heard = heartbeatAnswered()
        main.tap(R.id.tv_login)
        val login = AppHost.next(main) as LoginActivity
        // Order of the checks: empty phone on submit, a short phone on get-code, a valid phone
        // without a code, then the code request. Each step must raise its own toast.
        login.tap(R.id.tv_action)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.et_phone, "1375550")
        login.tap(R.id.tv_get_code)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.et_phone, phone)
        login.tap(R.id.tv_action)
        assertEquals("请输入验证码", toast())
        login.tap(R.id.tv_get_code)
        assertTrue(AppHost.settle { toast() == "验证码已发送" })
        login.type(R.id.et_code, code(phone))
        login.tap(R.id.tv_action)
        // A successful login finishes LoginActivity; the stored session and the refreshed main
        // screen are checked afterwards.
        assertTrue(AppHost.settle { login.isFinishing })
        val sp = SPUtils.instance()
        assertTrue(sp.getString("appid").isNotEmpty() && sp.getString("token").isNotEmpty() && sp.getInt("userId") > 0)
        // The default is true, so this reads false only if the login wrote noPhone as false.
        assertFalse(sp.getBoolean("noPhone", true))
        assertTrue(AppHost.settle { main.userInfo?.phone == phone })
        assertEquals("137****0003", main.text(R.id.tv_login))
        // the login's heartbeat makes the session reachable for pushes
        assertTrue(AppHost.settle { heard() })
    }

    @Test
    fun accountWithoutPhoneBindsOne() {
        AppHost.login("13755500013")
        // Flags the session as having no phone; with this flag, the safety entry on main opens
        // BindPhoneActivity.
        SPUtils.instance().put("noPhone", true).apply()
        val main = main()
        main.tap(R.id.tv_safe)
        val bind = AppHost.next(main) as BindPhoneActivity
        val phone = "13755500014"
        bind.type(R.id.et_phone, phone)
        bind.tap(R.id.tv_get_code)
        assertTrue(AppHost.settle { toast() == "验证码已发送" })
        bind.type(R.id.et_code, code(phone))
        bind.tap(R.id.tv_action)
        assertTrue(AppHost.settle { bind.isFinishing })
        assertFalse(SPUtils.instance().getBoolean("noPhone"))
        assertTrue(AppHost.settle { main.userInfo?.phone == phone })
    }

    @Test
    fun offlineClearsLoginAndOpensLogin() {
        val phone = "13755500004"
        AppHost.login(phone)
        (RuntimeEnvironment.getApplication() as OkApplication).sendHeart()
        // The heartbeat sent just above ties this session's socket to the phone on the backend
        // before the offline push.
        val heard = heartbeatAnswered()
        val main = main()
        // A child screen is opened so that the logout dialog is checked on the top activity rather
        // than on main.
        main.tap(R.id.tv_address)
        val top = AppHost.next(main) as AddressSettingActivity
        assertTrue(AppHost.settle { heard() && main.userInfo != null })
        // Asks the backend to push the offline message to this phone's connection; the answer
        // reports one delivery.
        assertTrue(AppHost.control("stub/user/offline", "phone" to phone).contains("\"sent\":1"))
        assertTrue(AppHost.settle { AppHost.dialog(top, "logout") != null })
        val sp = SPUtils.instance()
        // The stored session is already cleared before the dialog is confirmed: userId is -1 and
        // the token is empty.
        assertEquals(-1, sp.getInt("userId"))
        assertEquals("", sp.getString("token"))
        val tip = AppHost.dialog(top, "logout") as TipDialog
        // Confirming finishes the top screen and starts the login from it, while main stays open
        // and shows the logged-out state.
        tip.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        AppHost.settle(500)
        assertTrue(top.isFinishing)
        assertFalse(main.isFinishing)
        assertNull(main.userInfo)
        assertEquals("登录", main.text(R.id.tv_login))
        assertTrue(AppHost.next(top) is LoginActivity)
        // one-key login: no carrier sign-in answers here, so it falls back to the login screen
        main.getLoginToken(5000)
        assertTrue(AppHost.next(main) is LoginActivity)
    }

    @Test
    fun accountSafetyChangesPhoneAndPasswordAndUnregisters() {
        val phone = "13755500005"
        val newPhone = "13755500015"
        AppHost.login(phone)
        val main = main()
        AppHost.settle { main.userInfo != null }
        main.tap(R.id.tv_safe)
        var safe = AppHost.next(main) as AccountSafeActivity
        // The masked phone is the field's hint, not its text.
        assertEquals("137****0005", (safe.findViewById<TextView>(R.id.tv_phone)).hint.toString())
        // change phone: ChangePhone -> ModifyPhone, RESULT_OK up to main
        safe.tap(R.id.ll_change_phone)
        val change = AppHost.next(safe) as ChangePhoneActivity
        change.tap(R.id.tv_action)
        val modify = AppHost.next(change) as ModifyPhoneActivity
        modify.type(R.id.et_phone, newPhone)
        modify.tap(R.id.tv_get_code)
        assertTrue(AppHost.settle { toast() == "验证码已发送" })
        modify.type(R.id.et_code, code(newPhone))
        modify.tap(R.id.tv_action)
        // Results are delivered innermost first, and back() waits for each screen to finish before
        // passing its result up.
        back(modify, change)
        back(change, safe)
        back(safe, main)
        assertTrue(AppHost.settle { main.userInfo?.phone == newPhone })
        // password: code to the phone, checked, then the new password
        main.tap(R.id.tv_safe)
        safe = AppHost.next(main) as AccountSafeActivity
        safe.tap(R.id.tv_pwd)
        val pwd = AppHost.next(safe) as VerifyPhoneForUpdatePwdActivity
        pwd.tap(R.id.tv_get_code)
        assertTrue(AppHost.settle { toast() == "验证码已发送" })
        // The code goes to the new phone, since the account carries that number after the change
        // above.
        pwd.type(R.id.et_code, code(newPhone))
        pwd.tap(R.id.tv_action)
        // The password field becomes visible only after the code check answers, so it is awaited.
        assertTrue(AppHost.settle { pwd.findViewById<View>(R.id.et_pwd).visibility == View.VISIBLE })
        pwd.type(R.id.et_pwd, "abc12345")
        pwd.tap(R.id.tv_action)
        assertTrue(AppHost.settle { pwd.isFinishing })
        assertEquals("密码修改成功", toast())
        // unregister: logged out on main
        safe.tap(R.id.tv_unregister)
        val unregister = AppHost.next(safe) as UnregisterActivity
        unregister.tap(R.id.tv_action)
        back(unregister, safe)
        back(safe, main)
        assertEquals(-1, SPUtils.instance().getInt("userId"))
        assertNull(main.userInfo)
        assertEquals("登录", main.text(R.id.tv_login))
    }

    @Test
    fun emergencyContactIsSetThenEdited() {
        AppHost.login("13755500006")
        val main = main()
        AppHost.settle { main.userInfo != null }
        main.tap(R.id.tv_emergency)
        val set = AppHost.next(main) as SetEmergencyActivity
        set.type(R.id.et_name, "张三")
        // This is the logged-in user's own number, so the screen refuses it with a toast and does
        // not finish.
        set.type(R.id.et_phone, "13755500006")
        set.tap(R.id.tv_action)
        assertEquals("紧急联系人不能是本人", toast())
        set.type(R.id.et_phone, "13755500106")
        set.tap(R.id.tv_action)
        assertTrue(AppHost.settle { set.isFinishing })
        assertEquals("13755500106", OkApplication.emergency)
        // The name lands in main's user info and the number in OkApplication, without reopening
        // main.
        assertEquals("张三", main.userInfo?.emergencyContact)
        main.tap(R.id.tv_emergency)
        val edit = AppHost.next(main) as EditEmergencyActivity
        // The edit screen is prefilled with the stored number.
        assertEquals("13755500106", edit.text(R.id.et_phone))
        edit.type(R.id.et_name, "李四")
        edit.tap(R.id.tv_action)
        assertTrue(AppHost.settle { edit.isFinishing })
        // Main is refreshed by hand after the edit; the check then waits for the new name.
        main.refreshInfo()
        assertTrue(AppHost.settle { main.userInfo?.emergencyContact == "李四" })
    }

    @Test
    fun commonAddressIsAddedWithItsCityAndEdited() {
        AppHost.login("13755500007")
        // the city chosen on main, as the start sets it
        OkApplication.chooseCityName = "成都市"
        OkApplication.chooseCityId = 1
        val main = main()
        main.tap(R.id.tv_address)
        val list = AppHost.next(main) as AddressSettingActivity
        // an earlier pick, listed once when an address is set
        HistoryDBManager.saveHistory(main, Tip().apply { name = "天府广场"; setPostion(LatLonPoint(30.65742, 104.06584)) }, "")
        list.tap(R.id.tv_action)
        val choose = AppHost.next(list) as ChoosePositionActivity
        // Gives the chooser a fixed 300 ms to load the saved pick before counting its rows.
        AppHost.settle(300)
        assertEquals(1, AppHost.texts(choose.findViewById(R.id.lv_position)).count { it == "天府广场" })
        // the city of the address is chosen on the way
        choose.tap(R.id.tv_city)
        val city = AppHost.next(choose) as ChooseCityActivity
        // Picks row 2 of the city list; the backend check below expects it to be the city with id
        // 2.
        city.row(R.id.lv_city, 2)
        back(city, choose)
        assertEquals("重庆市", choose.text(R.id.tv_city))
        choose.type(R.id.et_search, "解放碑")
        assertTrue(AppHost.settle { AppHost.texts(choose.findViewById(R.id.lv_position)).firstOrNull() == "解放碑" })
        choose.row(R.id.lv_position, 0)
        back(choose, list)
        assertTrue(AppHost.settle { list.address.size == 1 })
        assertEquals("解放碑", list.address[0].remark)
        // Reads the saved address straight from the backend to check the city id sent with it,
        // which the list screen does not show.
        val stored = JsonParser.parseString(AppHost.control("api/user/getCommonAddress",
            "token" to SPUtils.instance().getString("token"))).asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals(2, stored["openCityId"].asInt)
        // edit: another place for the same row
        list.row(R.id.lv_address, 0)
        val edit = AppHost.next(list) as ChoosePositionActivity
        edit.type(R.id.et_search, "春熙路")
        edit.row(R.id.lv_position, 0)
        back(edit, list)
        assertTrue(AppHost.settle { list.address[0].remark == "春熙路" })
        assertEquals(1, list.address.size)
    }
}
