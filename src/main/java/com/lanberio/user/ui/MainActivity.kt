/*
 * Hosts the main screen: the city label, a drop-down user menu, and a tab strip whose tabs come
 * from the services of the chosen city. MapTripFragment serves taxi and special car and
 * CharterFragment serves charter, both in one container. initView reads the city state from the
 * launching intent, builds the tabs, then loads the service phone, the user and, for an open city
 * only, the pop-up ads; a closed city makes the user pick another city first. A city picked in
 * onActivityResult discards both service screens and rebuilds them. The static live reference and
 * the trip state listener are registered in initView and dropped in onDestroy, so other screens
 * and socket events reach this window only while it exists.
 */
package com.lanberio.user.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.hidePhone
import cn.sinata.xldutils.utils.optString
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.AlertDialog
import com.lanberio.user.dialog.BannerDialog
import com.lanberio.user.interfaces.OrderStateChangeListener
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Function
import com.lanberio.user.network.entity.Message
import com.lanberio.user.network.entity.Order
import com.lanberio.user.network.entity.TrippingInfo
import com.lanberio.user.network.entity.UserInfo
import com.lanberio.user.ui.charter.CharterFragment
import com.lanberio.user.ui.login.LoginActivity
import com.lanberio.user.ui.mine.AccountSafeActivity
import com.lanberio.user.ui.mine.AddressSettingActivity
import com.lanberio.user.ui.mine.EditEmergencyActivity
import com.lanberio.user.ui.mine.OrderActivity
import com.lanberio.user.ui.mine.SetEmergencyActivity
import com.lanberio.user.ui.trip.MapTripFragment
import com.lanberio.user.ui.trip.OrderCheckActivity
import com.lanberio.user.ui.trip.TabEntity
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The main window: the city, the user's menu and one tab per service of the city (taxi and special
 * car share the map screen, charter has its own form).
 */
class MainActivity : TransparentStatusBarActivity(), OrderStateChangeListener {
    /**
     * SPECIAL, TAXI and CHARTER are the service codes kept in services and handed to
     * MapTripFragment as its type; REQUEST_CITY and REQUEST_SAFE tell the two results apart in
     * onActivityResult.
     */
    companion object {
        private const val SPECIAL = 1
        private const val TAXI = 2
        private const val CHARTER = 5
        private const val REQUEST_CITY = 100
        private const val REQUEST_SAFE = 101

        /** The main window while it exists, so other screens can refresh what it shows. */
        var live: MainActivity? = null
    }

    /**
     * Set by refreshInfo and cleared by resetLogin; the emergency menu item reads its contact
     * fields, and while it is null the set-contact screen opens.
     */
    var userInfo: UserInfo? = null
    /** Number dialled by the map screen's alarm button. */
    val phoneEmergency = "110"
    /** Centre of the city chosen here; 0.0 until a city is chosen. */
    var lat = 0.0
    var lon = 0.0
    /**
     * Whether the server reports a running order; written only by queryTripping and resetLogin,
     * read through isTripping.
     */
    private var tripping = false
    /**
     * Starts from the launching intent's isOpen extra and becomes true once a city comes back from
     * the picker; read through isOpen.
     */
    private var cityOpen = false
    /**
     * Service codes in tab order: index i is the service of tab i, so the list and the tab data
     * are always rebuilt together in setServices.
     */
    private val services = ArrayList<Int>()
    /**
     * Both screens are created lazily by selectService and nulled after a city change, so null
     * means the screen is not in the fragment manager.
     */
    private var mapFragment: MapTripFragment? = null
    private var charterFragment: CharterFragment? = null

    fun isTripping() = tripping

    fun isOpen() = cityOpen

    override fun setContentView(): Int = R.layout.activity_main

    override fun initView() {
        live = this
        (application as OkApplication).addTripStateListener(this)
        titleBar.gone()
        cityOpen = intent.getBooleanExtra("isOpen", false)
        tv_city.text = OkApplication.chooseCityName
        // setServices also selects tab 0, so the first service screen is added here.
        setServices(intent.getParcelableArrayListExtra("func"))
        getServicePhone()
        refreshInfo()
        // A closed city shows an alert and, once it is dismissed, the city picker; its ads are
        // fetched after a city is picked.
        if (cityOpen) getAds()
        else
            AlertDialog().apply {
                setDismissCallback(object : AlertDialog.OnDismiss {
                    override fun onDismiss() {
                        chooseCity()
                    }
                })
            }.show(supportFragmentManager, "city")
    }

    override fun initClick() {
        tv_city.setOnClickListener { chooseCity() }
        tv_menu.setOnClickListener {
            ll_menu.visibility = if (ll_menu.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        tv_login.setOnClickListener { checkLogin() }
        tv_order.setOnClickListener {
            if (checkLogin()) startActivity<OrderActivity>()
        }
        tv_address.setOnClickListener {
            if (checkLogin()) startActivity<AddressSettingActivity>()
        }
        tv_safe.setOnClickListener {
            // The safety screen also needs a bound phone; its result comes back under
            // REQUEST_SAFE.
            if (checkLogin() && checkPhone())
                startActivityForResult<AccountSafeActivity>(REQUEST_SAFE, "phone" to OkApplication.phone)
        }
        tv_check.setOnClickListener {
            if (checkLogin()) startActivity<OrderCheckActivity>()
        }
        tv_emergency.setOnClickListener {
            if (checkLogin()) {
                // No user loaded yet or no contact number opens the set screen with empty fields;
                // otherwise the edit screen gets the current contact.
                if (userInfo?.emergencyContactNumber.isNullOrEmpty())
                    startActivity<SetEmergencyActivity>("name" to "", "phone" to "", "myPhone" to userInfo?.phone)
                else
                    startActivity<EditEmergencyActivity>("name" to userInfo?.emergencyContact,
                            "phone" to userInfo?.emergencyContactNumber, "myPhone" to userInfo?.phone)
            }
        }
        tab_service.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                selectService(position)
            }

            // Tapping the current tab again does nothing.
            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun chooseCity() {
        // The chosen city, its coordinates and services come back under REQUEST_CITY.
        startActivityForResult<ChooseCityActivity>(REQUEST_CITY, "changeRoot" to true)
    }

    /**
     * One tab per service the city offers, in the order taxi, special car, charter; without any
     * (no city information) all three.
     */
    private fun setServices(func: List<Function>?) {
        // Tab order is fixed by the checks below, not by the order of func. Example: names
        // containing 专车 and 包车 give services [SPECIAL, CHARTER] and the tabs 专车, 包车.
        services.clear()
        val names = func?.map { it.name } ?: emptyList()
        if (names.any { it.contains("出租车") }) services.add(TAXI)
        if (names.any { it.contains("专车") }) services.add(SPECIAL)
        if (names.any { it.contains("包车") }) services.add(CHARTER)
        // Names that match none of the three fall back to all three tabs as well, not only a null
        // or empty list.
        if (services.isEmpty()) services.addAll(listOf(TAXI, SPECIAL, CHARTER))
        // The tab title follows the code; any code other than TAXI or SPECIAL shows as charter.
        tab_service.setTabData(ArrayList<CustomTabEntity>(services.map {
            TabEntity(when (it) {
                TAXI -> "出租车"
                SPECIAL -> "专车"
                else -> "包车"
            })
        }))
        tab_service.currentTab = 0
        // The first tab's screen is shown directly, whatever tab was current before.
        selectService(0)
    }

    /**
     * Shows the screen of the service at the tab's position. Each screen is added the first time
     * it is needed; the map screen only changes its type after that.
     */
    private fun selectService(position: Int) {
        // position indexes services, so it is valid only while the tab data matches the list built
        // in setServices.
        val service = services[position]
        val transaction = supportFragmentManager.beginTransaction()
        // Only one of the two screens is visible at a time; the other is hidden, not removed, so
        // its state survives tab switches.
        if (service == CHARTER) {
            mapFragment?.let { transaction.hide(it) }
            val charter = charterFragment
            if (charter == null)
                transaction.add(R.id.fl_content, CharterFragment().also { charterFragment = it })
            else
                transaction.show(charter)
        } else {
            charterFragment?.let { transaction.hide(it) }
            val map = mapFragment
            if (map == null) {
                transaction.add(R.id.fl_content, MapTripFragment().also {
                    // The type is set before the fragment is attached, so the map screen starts as
                    // the tapped service.
                    it.type = service
                    mapFragment = it
                })
            } else {
                transaction.show(map)
                // changeType reads the map screen's views, so before they exist only the type is set.
                if (map.view != null) map.changeType(service) else map.type = service
            }
        }
        // Committed at once so the two fields match the fragment manager before the next switch;
        // allowing state loss keeps a switch after onSaveInstanceState from throwing.
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Loads the user (and with it the emergency contact) and whether a trip is under way; does
     * nothing while logged out.
     */
    fun refreshInfo() {
        // When the login check fails, neither the user nor the trip state is queried, and tripping
        // keeps its last value.
        if (!checkLogin(false)) return
        HttpManager.queryUserInfo()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this@MainActivity) {
                    override fun onSuccess(msg: String?, data: UserInfo?) {
                        userInfo = data
                        // emergency and phone in OkApplication mirror the loaded user; a null user
                        // leaves both empty and the label shows the login text.
                        OkApplication.emergency = data?.emergencyContactNumber ?: ""
                        OkApplication.phone = data?.phone ?: ""
                        tv_login.text = if (OkApplication.phone.isEmpty()) getString(R.string.main_login) else OkApplication.phone.hidePhone()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Code 600 is the expired-login case: the stored token, userId and noPhone
                        // are removed, the in-memory user is forgotten, and the login screen
                        // opens, in that order.
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            resetLogin()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                    }
                })
        // Sent alongside the user request, not after it, so it runs even if the user request then
        // fails.
        queryTripping()
    }

    /** Whether one of the user's trips is running. */
    private fun queryTripping() {
        HttpManager.queryServingOrder()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Order>>(this@MainActivity) {
                    // Failures of this background check show no toast.
                    override fun isShowToast(): Boolean = false

                    override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                        // A null or empty list means no trip.
                        tripping = !data.isNullOrEmpty()
                    }
                })
    }

    /** An order's state changed (socket): whether a trip is running is loaded again. */
    override fun onStateChanged(orderId: Int, state: Int) {
        // Only whether a trip runs is loaded again; the order id and state themselves are not
        // used.
        if (checkLogin(false)) queryTripping()
    }

    /**
     * Tripping updates and shuttle confirmations need nothing from this window.
     */
    override fun onTrippingChanged(info: TrippingInfo) {
    }

    override fun onShuttleConfirm(orderId: Int, orderType: Int) {
    }

    /** The customer service number of the chosen city, dialled from the map screen. */
    private fun getServicePhone() {
        // Uses the city code held in OkApplication at call time, so it runs again after every city
        // change.
        HttpManager.queryCustomerPhone(OkApplication.chooseCityCode)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
                    override fun isShowToast(): Boolean = false

                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A null response stores an empty string.
                        OkApplication.phoneService = data?.optString("phone") ?: ""
                    }
                })
    }

    /** The pop-up ads (type 1) of the chosen city, shown in BannerDialog when there are any. */
    private fun getAds() {
        HttpManager.getAds(1, OkApplication.chooseCityCode)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Message>>(this@MainActivity) {
                    override fun isShowToast(): Boolean = false

                    override fun onSuccess(msg: String?, data: ArrayList<Message>?) {
                        // With no ads nothing is shown; the list reaches BannerDialog as its data
                        // argument.
                        if (!data.isNullOrEmpty())
                            BannerDialog().apply {
                                arguments = Bundle().apply { putParcelableArrayList("data", data) }
                            }.show(supportFragmentManager, "ads")
                    }
                })
    }

    /**
     * Forgets the logged-in user (OkApplication.exit() calls it after the account was logged in
     * elsewhere; the stored login is already cleared then).
     */
    fun resetLogin() {
        // Only this window's user fields, the two OkApplication mirrors and the label are reset;
        // the service screens stay as they are.
        userInfo = null
        tripping = false
        OkApplication.emergency = ""
        OkApplication.phone = ""
        tv_login.text = getString(R.string.main_login)
    }

    /**
     * The sheet over the map fades the top bar out as it is pulled up (alpha 1 shows it, 0 hides
     * it).
     */
    fun updateTipAlpha(alpha: Float) {
        ll_top.alpha = alpha
        // At alpha 0 the bar becomes INVISIBLE, so it keeps its space but takes no touches; any
        // other alpha shows it.
        ll_top.visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
    }

    /**
     * isExpanded: the sheet covers the window, so the top bar steps aside; isConfirm: an order is
     * being confirmed, so the service tabs are hidden.
     */
    fun updateTitleVisibility(isExpanded: Boolean, isConfirm: Boolean) {
        // This only hides the bar: a false isExpanded leaves it as it is, so updateTipAlpha is
        // what shows it again.
        if (isExpanded) ll_top.visibility = View.INVISIBLE
        tab_service.visibility = if (isConfirm) View.GONE else View.VISIBLE
    }

    override fun onBackPressed() {
        // With no map screen, or with it hidden behind the charter tab, Back always leaves;
        // otherwise the map screen decides.
        val map = mapFragment
        // checkBack() is true when Back may leave; false when it closed the order panel instead.
        if (map == null || map.isHidden || map.checkBack())
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is ignored, so backing out of the city picker keeps a closed city
        // closed.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CITY -> if (data != null) {
                // A missing coordinate reads 0.0, the same value as no city chosen.
                lat = data.getDoubleExtra("lat", 0.0)
                lon = data.getDoubleExtra("lon", 0.0)
                cityOpen = true
                tv_city.text = OkApplication.chooseCityName
                // The service screens are built anew for the new city; the new map centres on
                // (lat, lon) at its first location fix.
                val transaction = supportFragmentManager.beginTransaction()
                mapFragment?.let { transaction.remove(it) }
                charterFragment?.let { transaction.remove(it) }
                transaction.commitNowAllowingStateLoss()
                // Nulled so that selectService, reached through setServices, creates fresh screens
                // instead of showing the removed ones.
                mapFragment = null
                charterFragment = null
                setServices(data.getParcelableArrayListExtra("func"))
                getServicePhone()
                getAds()
            }
            // The phone was changed or the account unregistered.
            REQUEST_SAFE -> if (checkLogin(false)) refreshInfo() else resetLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (application as OkApplication).removeTripStateListener(this)
        // Only this instance clears live, so a newer main window that set itself in its initView
        // keeps its reference.
        if (live == this) live = null
    }
}
