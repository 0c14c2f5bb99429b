/*
 * Runs the map screen for booking a trip: the camera-centred pin picks the pickup point, a second
 * screen picks the destination, and then a bottom panel collects time, passenger, reason, car type
 * and supplier before sending the order. Control moves in a fixed order: onFirstVisibleToUser sets
 * up the map and listeners, onActivityResult stores the chosen points, showConfirmOrder starts the
 * route search and opens the panel, onDriveRouteSearched draws the route, makeOrder sends the
 * order, and back() clears the order state again. Most order data sits in mutable fields that the
 * click handlers, the dialogs and back() all read and reset.
 */
package com.lanberio.user.ui.trip

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.amaplib.overlay.DrivingRouteOverlay
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.ioScheduler
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.ChooseReasonDialog
import com.lanberio.user.dialog.ChooseReserveTimeDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.CarPrice
import com.lanberio.user.network.entity.Department
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.mine.EditEmergencyActivity
import com.lanberio.user.ui.mine.SetEmergencyActivity
import com.lanberio.user.ui.trip.adapter.DepartmentAdapter
import com.lanberio.user.utils.ScreenUtil
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_map_trip.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class MapTripFragment : BaseFragment(), RouteSearch.OnRouteSearchListener {
    /**
     * Resolved once, on first use; the fragment's view must exist by then, because the cast of a
     * null lookup result throws.
     */
    private val mMapView by lazy { view?.findViewById<View>(R.id.mapView) as TextureMapView }
    private val aMap by lazy { mMapView.map }
    private val behavior by lazy { BottomSheetBehavior.from(bottom) }
    /**
     * Stored by onCreate so that onFirstVisibleToUser can later pass it to mMapView.onCreate.
     */
    var savedInstanceState: Bundle? = null
    val mainActivity by lazy { activity as MainActivity }
    /**
     * A value of 0.0 means no pickup point is set yet; tv_end, getDriverNum and showConfirmOrder
     * test for this.
     */
    var startLat = 0.0
    var startLon = 0.0
    var type = 2//2出租车 1专车
    /**
     * Set when the pickup comes back from ChoosePositionActivity, so the next camera-finish event
     * keeps that point and its name. Cleared after every camera-finish event.
     */
    private var startByChoose = false
    private val titles = arrayOf("预约", "代叫")
    var startName = ""
    /**
     * An endLat of 0.0 means no destination; showConfirmOrder returns early and
     * onCameraChangeFinish keeps refreshing the driver count while it stays 0.0.
     */
    private var endLat = 0.0
    private var endLon = 0.0
    private var endName = ""
    private var orderType = 1
    private var time = "时间"
    /**
     * Formatted time from the time dialog. It stays empty until a time is picked, and tv_end
     * refuses to go on while it is empty.
     */
    private var timeParam = ""

    private var phone: String? = null
    /**
     * This default text also serves as the "no passenger chosen" marker: tv_end and tv_reason
     * compare name against it, and back() restores it.
     */
    private var name = "选乘车人"
    /**
     * Set to -1 when no car type is chosen; tv_action_special blocks the order in that case.
     */
    var carTypeIndex = -1
    var carTypeId = 0
    var affiliatedUnitType = 3
    var tipMoney = 0
    /**
     * A value of 0 means no travel reason chosen. tv_end blocks on it, and showReasonDialog passes
     * it as the checked item.
     */
    private var reasonsTravelId = 0
    private var drivingRouteOverlay: DrivingRouteOverlay? = null
    /**
     * Set before camera moves that return to the device location, so onCameraChange shows the
     * locating message rather than the drag hint.
     */
    private var startByLocal = false
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var substitute = 0
    var reasons = ArrayList<CarPrice>()
    private var reasonContent = ""
    private var userList = ""
    /**
     * Holds the latest POI search subscriber so that getPoi can dispose of a search still in
     * flight.
     */
    private var poiSearchDisposable: DisposableSubscriber<PoiResult>? = null

    override fun onFirstVisibleToUser() {
        // Uses the bundle saved in onCreate. This must come first, because the calls that follow
        // it use the map.
        mMapView.onCreate(savedInstanceState)
        getNotice()
        getBottomAds()
        initMap()
        initTab()
        initConfirmTab()
        rv_department.let {
            it.layoutManager = LinearLayoutManager(activity)
        }
        rv_department.adapter = departmentAdapter
        // The listener gets the fragment itself, so it can change department and
        // affiliatedUnitType on it.
        departmentAdapter.setOnItemClickListener(DepartmentItemClick(this))
        tv_accept_pin.setOnClickListener {
            // Only when carpool is being switched off: if the checked supplier has carpooling "1",
            // the choice is dropped and affiliatedUnitType goes back to 3 before the toggle.
            if (tv_accept_pin.isSelected)
                if (departmentAdapter.check != -1)
                    if (department[departmentAdapter.check].carpooling == "1") {
                        departmentAdapter.check = -1
                        affiliatedUnitType = 3
                        departmentAdapter.notifyDataSetChanged()
                    }
            tv_accept_pin.isSelected = !tv_accept_pin.isSelected
        }
        initClick()
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.e("OKLog", "slideOffset:" + slideOffset)
                // Between offsets 0.71 and 0.8 the tip fades linearly. For example, 0.755 gives
                // (0.8 - 0.755) / 0.09 = 0.5. At 0.71 or below it stays fully shown, and above the
                // band it is hidden.
                if (slideOffset > 0.71f && slideOffset < 0.8f) {
                    val alpha = (0.8f - slideOffset) / 0.09f
                    mainActivity.updateTipAlpha(alpha)
                } else
                    if (slideOffset <= 0.71)
                        mainActivity.updateTipAlpha(1f)
                    else
                        mainActivity.updateTipAlpha(0f)

                // The call bar is shown only while the sheet is almost collapsed, at an offset of
                // 0.03 or less.
                if (slideOffset > 0.03)
                    ll_call.gone()
                else
                    ll_call.visible()
                /**
                 * 处理背景
                 */
                if (slideOffset < 0.9)
                    mainActivity.updateTitleVisibility(false, false)
                else
                    if (slideOffset > 0.92) {
                        mainActivity.updateTitleVisibility(true, false)
                        iv_back.setImageResource(R.mipmap.close_bottom)
                    }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.e("OKLog", "newState:" + newState)
            }

        })
        val virtualBarHeight = ScreenUtil().getVirtualBarHeight(activity)
        Log.e("虚拟导航栏高度", virtualBarHeight.toString())
        Log.e("导航栏高度", navigationBarHeight.toString())
        // The peek height is 240dp, minus the system navigation bar height when the measured
        // virtual bar is at least that tall. For example, dip(240) = 720px with a 126px bar gives
        // 594px.
        if (virtualBarHeight >= navigationBarHeight)
            behavior.setPeekHeight(requireActivity().dip(240) - navigationBarHeight, true)
        else
            behavior.setPeekHeight(requireActivity().dip(240), true)

        // The sheet is only moved in code (tv_start, tv_end, iv_back), never by the user's drag.
        behavior.isDraggable = false
    }

    private fun getReason(show: Boolean) {
        // Passes show along to ReasonSubscriber, so one fetch can also open the reason dialog.
        HttpManager.getReasonsTravel()
                .defaultScheduler()
                .subscribe(ReasonSubscriber(this@MapTripFragment, true, this, this, show))
    }

    // 获取底部虚拟键盘高度
    private val navigationBarHeight: Int
        get() {
            // Reads the platform dimension "navigation_bar_height" from the android package. The
            // activity must be attached, or the !! throws.
            val resources = activity!!.resources
            return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))
        }

    private fun initClick() {
        iv_location.setOnClickListener {
            startByLocal = true
            // Setting startByLocal first lets onCameraChange show the locating text while the
            // camera flies to the last fix kept in OkApplication.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(OkApplication.lat, OkApplication.lon), 15f))
        }
        iv_location2.setOnClickListener {
            // Uses the same padding as onDriveRouteSearched, so the route is framed again with
            // room left for the bottom panel.
            drivingRouteOverlay?.zoomToSpan(requireActivity().dip(40), requireActivity().dip(120), requireActivity().dip(40), requireActivity().dip(300))
        }
        tv_110.setOnClickListener {
            callPhone(mainActivity.phoneEmergency)
        }
        tv_service.setOnClickListener {
            callPhone(OkApplication.phoneService)
        }
        tv_phone.setOnClickListener {
            callPhone(OkApplication.phoneService)
        }
        tv_start.setOnClickListener {
            // Request code 1 tells onActivityResult that the result is the pickup point.
            if (mainActivity.checkLogin()) {
                startActivityForResult<ChoosePositionActivity>(1)
                if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        tv_end.setOnClickListener {

            // The checks run in a fixed order (time, passenger on tab 1 only, reason, pickup
            // point), and the first one that fails shows its toast and stops.
            if (timeParam.isEmpty()) {
                myToast("请选择出行时间")
                return@setOnClickListener
            }
            if (name == "选乘车人" && tab_type.currentTab == 1) {
                myToast("请选择乘车人")
                return@setOnClickListener
            }
            if (reasonsTravelId == 0) {
                myToast("请选择出行事由")
                return@setOnClickListener
            }
            if (startLat != 0.0) {

                // Request code 2, with isStart false, returns the destination.
                startActivityForResult<ChoosePositionActivity>(2, "isStart" to false)
                if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else myToast("请选择出发地点")
        }
        tv_time_home.setOnClickListener {
            showTimeDialog()
        }
        tv_time.setOnClickListener {
            showTimeDialog()
        }
        tv_option.setOnClickListener {
            // Request code 3 returns a passenger name and phone. This button sends the current
            // ones in.
            startActivityForResult<OrderOtherActivity>(3, "phone" to phone, "name" to name)
        }
        tv_time_special.onClick {
            showTimeDialog()
        }
        tv_passenger.setOnClickListener {
            startActivityForResult<OrderOtherActivity>(3)
        }
        tv_passenger_special.onClick {
            startActivityForResult<OrderOtherActivity>(3)
        }
        tv_reason.onClick {
            if (mainActivity.checkLogin()) {
                if (name == "选乘车人" && tab_type.currentTab == 1) {
                    myToast("请选择乘车人")
                    return@onClick
                }
                // The first tap loads the reasons list from the server; later taps open the dialog
                // directly.
                if (reasons.isEmpty())
                    getReason(true)
                else
                    showReasonDialog()
            }
        }
        tv_retry.onClick {
            getCarType()
        }
        tv_tips.setOnClickListener(RedPackageClickListener(this))
        iv_back.setOnClickListener {
            // When the sheet is expanded, the first press collapses it and scrolls it to the top.
            // Only a press on the collapsed sheet leaves the order screen.
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                bottom.smoothScrollTo(0, 0)
            } else
                back()
        }
        tv_set_emergency.onClick {
            setEmergency()
        }
        tv_emergency_special.onClick {
            setEmergency()
        }
        tv_action_taxi.setOnClickListener {
            makeOrder()
        }
        tv_action_special.setOnClickListener {
            if (carTypeIndex == -1)
                myToast("请选择车型")
            else if (affiliatedUnitType == 3 && department.filter { it.isHasCar == 0 }.isNotEmpty())
                myToast("请选择供车单位")
            else
                makeOrder()
        }
    }

    fun makeOrder() {
        // Order of checks: login and phone, then an emergency contact, then a time not in the
        // past. Each failure returns before the request is sent.
        if (mainActivity.checkLogin() && mainActivity.checkPhone()) {
            if (OkApplication.emergency.isEmpty()) {
                myToast("请设置紧急联系人")
                startActivity<SetEmergencyActivity>("name" to "no"
                        , "phone" to ""
                        , "myPhone" to mainActivity.userInfo!!.phone)
                return
            }
            if (timeParam.parserTime() < System.currentTimeMillis()) {
                myToast("用户预约时间已过期，请重新选择时间")
                return
            }
            // For example, with type 2 and confirm tab 0 the result is 1 whatever the time is.
            // With type 1, orderType is 2 only when time differs from both literal values compared
            // here.
            orderType = if (this.type == 2)
                if (tab_confirm.currentTab == 1 && time != "选择时间" && time != "现在") 2 else 1
            else
                if (time == "选择时间" || time == "现在") 1 else 2
            substitute = if (this.type == 2) {
                if (tab_confirm.currentTab == 1) 1 else 0
            } else {
                if (tab_confirm.currentTab == 1) 1 else 0
            }
            // Both order buttons stop taking clicks before the request is sent, so a second tap
            // cannot send it twice.
            tv_action_taxi.isClickable = false
            tv_action_special.isClickable = false
            showDialog()
            HttpManager.addTaxiOrder(endName
                    , endLat
                    , endLon
                    , 1
                    , orderType
                    , OkApplication.lat
                    , OkApplication.lon
                    , startName
                    , startLat
                    , startLon
                    , substitute
                    , tipMoney
                    , if (orderType == 1) System.currentTimeMillis().toTime("yyyy-MM-dd HH:mm") else timeParam
                    , null
                    , if (substitute == 0) null else name
                    , if (substitute == 0) null else phone
                    , carTypeId
                    , 1
                    , this.type
                    , affiliatedUnitType
                    , if (tv_accept_pin.isSelected) 1 else 0//是否接受拼车1接受0不接受
                    , userList
                    , reasonContent
                    , reasonsTravelId
            )
                    .defaultScheduler()
                    .subscribe(OrderSubscriber(
                            this@MapTripFragment, true,
                            this, this
                    ))
        }
    }

    private fun setEmergency() {
        if (mainActivity.checkLogin()) {
            // With no emergency number saved the set screen opens; otherwise the edit screen
            // opens, filled with the saved contact.
            if (mainActivity.userInfo?.emergencyContactNumber.isNullOrEmpty()) {
                startActivity<SetEmergencyActivity>("name" to ""
                        , "phone" to ""
                        , "myPhone" to mainActivity.userInfo?.phone)
            } else {
                startActivity<EditEmergencyActivity>("name" to mainActivity.userInfo?.emergencyContact
                        , "phone" to mainActivity.userInfo?.emergencyContactNumber
                        , "myPhone" to mainActivity.userInfo?.phone)
            }
        }
    }

    private fun showTimeDialog() {
        val dialog = ChooseReserveTimeDialog()
        dialog.setCallback(object : ChooseReserveTimeDialog.Callback {
            // s is the label shown on all three time views and kept in time; formatS becomes
            // timeParam for the request and the expiry check.
            override fun onOk(s: String, formatS: String) {
                tv_time.text = s
                tv_time_home.text = s
                tv_time_special.text = s
                time = s
                timeParam = formatS
            }

        })
        dialog.show(fragmentManager!!, "time")
    }

    fun showReasonDialog() {
        val dialog = ChooseReasonDialog()
        // The passenger name is passed only on tab 1; otherwise the dialog gets an empty name.
        val name = if (tab_type.currentTab == 1) this.name else ""
        dialog.arguments = bundleOf("checked" to reasonsTravelId, "content" to reasonContent, "data" to reasons, "name" to name, "phone" to phone)
        dialog.setCallback(object : ChooseReasonDialog.Callback {
            // The dialog's result replaces the reason id, free text, label and userList together;
            // makeOrder sends all of them.
            override fun onOk(i: Int, name: String, content: String, userList: String) {
                reasonContent = content
                tv_reason.text = name
                reasonsTravelId = i
                this@MapTripFragment.userList = userList
            }

        })
        dialog.show(fragmentManager!!, "reason")
    }

    private fun initMap() {
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.strokeColor(resources.getColor(R.color.colorPrimary))
        myLocationStyle.strokeWidth(requireActivity().dip(1).toFloat())
        myLocationStyle.radiusFillColor(resources.getColor(R.color.colorTransBrown))
        // A location update interval of 3000 (milliseconds, the unit AMap uses).
        myLocationStyle.interval(3000)
        myLocationStyle.anchor(0.5f, 0.5f)
        myLocationStyle.myLocationType(5)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_coordinate))
        aMap.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomInByScreenCenter = true
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // 设置定位监听
        aMap.setOnMyLocationChangeListener { location ->
            val loc = location as Inner_3dMap_location
            // Each fix updates the shared location, address and city code in OkApplication, but
            // the camera moves only on the first fix.
            Log.e("OKLog", "出租车：lat:" + loc.latitude + ",lon:" + loc.longitude)
            OkApplication.lat = loc.latitude
            OkApplication.lon = loc.longitude
            OkApplication.address = loc.address
            OkApplication.cityCode = loc.extras.getString("adcode") ?: ""
            if (locCount < 1) {
                // On that first fix, a non-zero location held by mainActivity is preferred over
                // the fix itself.
                if (mainActivity.lat != 0.0)
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mainActivity.lat, mainActivity.lon), 15f))
                else
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(loc.latitude, loc.longitude), 15f))
            }
            locCount++

        }
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                // A drag ending with the centre pin visible makes the camera target the pickup
                // point and searches nearby POIs. A move that came from the chooser screen keeps
                // the chosen point.
                if (!startByChoose && iv_center.visibility == View.VISIBLE) {
                    startLat = cameraPosition?.target?.latitude ?: 0.0
                    startLon = cameraPosition?.target?.longitude ?: 0.0
                    getPoi(startLat, startLon)
                }
                startByChoose = false
                startByLocal = false
                // The pin and its label bounce up 30px and back down over 600ms each time the
                // camera stops.
                ObjectAnimator.ofFloat(iv_center, "translationY", 0f, -30f, 0f).setDuration(600).start()
                ObjectAnimator.ofFloat(tv_msg, "translationY", 0f, -30f, 0f).setDuration(600).start()
                if (endLat == 0.0)
                    getDriverNum()
                tv_msg.text ="在这里上车"
            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // While the camera is moving, the label tells a move to the device location apart
                // from a user drag. Moves from the chooser screen leave it unchanged.
                if (startByLocal) {
                  tv_msg.text =  "正在获取定位"
                } else
                    if (!startByChoose) {
                      tv_msg.text =  "拖到路边，接驾更快"
                    }
            }
        })
    }

    private fun initTab() {
        tab_type.setTabData(ArrayList<CustomTabEntity>().apply {
            addAll(titles.map { TabEntity(it) })
        })
        tab_type.currentTab = 0
        tab_type.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab 1 shows the passenger option and sets the special-car time label; tab 0
                // hides the option.
                tv_option.visibility = if (position == 0) View.GONE else View.VISIBLE
                tv_time_special.text = if (position == 1) "选择时间" else "现在"
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initConfirmTab() {
        tab_confirm.setTabData(ArrayList<CustomTabEntity>().apply {
            addAll(titles.map { TabEntity(it) })
        })
        tab_confirm.currentTab = 0

        tab_confirm.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only tab 1 shows the time field and its divider.
                if (position == 1) {
                    tv_time.visible()
                    vertical_1.visible()
                } else {
                    tv_time.gone()
                    vertical_1.gone()
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    fun changeType(type: Int) {
        this.type = type
        getDriverNum()
        // checkBack closes the confirm panel if it is open, so a change of type goes back to
        // choosing a pickup point.
        checkBack()

    }

    /**
     * Counts location fixes, so that initMap's listener moves the camera only on the first one.
     */
    private var locCount = 0L

    fun getDriverNum() {
        // Returns before mainActivity is touched, because that lazy cast needs the fragment to be
        // attached.
        if (activity == null) return
        if (!mainActivity.isTripping() && startLat != 0.0)
            HttpManager.getDriverNum(startLat, startLon, type)
                    .defaultScheduler()
                    .subscribe(DriverNumRequest(
                            this@MapTripFragment, true,
                            this, this
                    ))
    }

    private fun getNotice() {
        HttpManager.queryNotices(1)
                .defaultScheduler()
                .subscribe(NoticeRequest(
                        this@MapTripFragment, true,
                        this, this
                ))
    }

    private fun getBottomAds() {
        // Bottom ads are requested only when mainActivity.isOpen() is true, for the city in
        // OkApplication.chooseCityCode.
        if (mainActivity.isOpen())
            HttpManager.getAds(2, OkApplication.chooseCityCode)
                    .defaultScheduler()
                    .subscribe(AdsRequest(
                            this@MapTripFragment, true,
                            this, this
                    ))
    }

    private fun getCarType() {
        showDialog()
        // Coordinates go as "longitude,latitude". For example, lon 120.1 and lat 30.2 give
        // "120.1,30.2".
        HttpManager.queryServerCarModel("$startLon,$startLat", "$endLon,$endLat", type)
                .defaultScheduler()
                .subscribe(CarTypeRequest(this@MapTripFragment, true, this, this, this))
    }

    fun getPoi(lat: Double?, lng: Double?) {
        if (lat == null || lng == null) return
        // Disposes of any unfinished search first, so only the newest subscriber receives results.
        if (poiSearchDisposable != null && !poiSearchDisposable!!.isDisposed) {
            poiSearchDisposable?.dispose()
        }
        poiSearchDisposable = PoiResultSubscriber(this)
        var query = PoiSearch.Query("", "190000", "")
        var poiSearch = PoiSearch(context, query)
        // Searches a radius of 1000 around the given point, with the fixed type code "190000". The
        // search runs on the io scheduler.
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat, lng), 1000)//设置周边搜索的中心点以及半径
        Flowable.just(poiSearch)
                .ioScheduler()
                .flatMap(PoiSearchFunction(poiSearch))
                .subscribe(poiSearchDisposable!!)

    }

    /**
     * 开始搜索路径规划方案
     */
    private fun searchRoute(start: LatLonPoint, end: LatLonPoint) {
        // The result arrives later in onDriveRouteSearched, through this fragment as the listener.
        val fromAndTo = RouteSearch.FromAndTo(start, end)
        val query = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        val routeSearch = RouteSearch(mainActivity)
        routeSearch.calculateDriveRouteAsyn(query)//异步路径规划驾车模式查询
        routeSearch.setRouteSearchListener(this)
    }

    private fun showConfirmOrder() {
        // Returns unless both destination coordinates are non-zero. This is why the pickup result
        // (request code 1) opens the panel only once a destination already exists.
        if (endLat == 0.0 || endLon == 0.0) return
        iv_center.gone()
        tv_msg.gone()
        searchRoute(LatLonPoint(startLat, startLon), LatLonPoint(endLat, endLon))
        bottom.gone()
        cl_bottom.visible()
        iv_location2.visible()
        textBanner2.visible()
        iv_banner2.visible()
        // The confirm tabs start on the same tab as the home tabs, and the time field is shown
        // only for tab 1.
        tab_confirm.currentTab = tab_type.currentTab
        tv_time.visibility = if (tab_confirm.currentTab == 1) View.VISIBLE else View.GONE
        vertical_1.visibility = tv_time.visibility
        mainActivity.updateTitleVisibility(false, true)
        iv_back.setImageResource(R.mipmap.back)
        setMarker(LatLng(startLat, startLon))
        // Type 1 shows the special-car panel and loads its car types; type 2 only shows the taxi
        // panel.
        when (type) {
            1 -> {
                cl_special.visible()
                getCarType()
            }
            2 -> {
                cl_taxi.visible()
            }
        }
        tv_phone.text = OkApplication.phoneService
    }

    fun queryCarModel() {
        showDialog()
        // Sends the same lon,lat coordinate form as getCarType, plus the chosen time, the phone
        // and the car type id.
        HttpManager.queryCarModel("$startLon,$startLat", "$endLon,$endLat", timeParam, phone, carTypeId)
                .defaultScheduler()
                .subscribe(CarModelSubscriber(this@MapTripFragment,
                        true, this, this))
    }

    /**
     * Returns false when the fragment is not added, or when it closed the open confirm panel
     * through back(). It returns true only when nothing was done.
     */
    fun checkBack() =
            if (!isAdded)
                false
            else
                if (cl_bottom.visibility == View.VISIBLE) {
                    back()
                    false
                } else
                    true

    /**
     * Puts every order field and label back to its starting value and hides the confirm panel. The
     * pickup coordinates and startName are kept.
     */
    fun back() {
        cl_bottom.gone()
        bottom.visible()
        iv_location2.gone()
        iv_banner2.gone()
        textBanner2.gone()
        iv_center.visible()
        mainActivity.updateTitleVisibility(false, false)
        mainActivity.updateTipAlpha(1f)
        drivingRouteOverlay?.removeFromMap()
        startMarker?.remove()
        endMarker?.remove()
        endLat = 0.0
        endLon = 0.0
        time = "时间"
        timeParam = ""
        phone = null
        name = "选乘车人"
        // Set before the camera move so onCameraChange shows the locating text during it.
        startByLocal = true
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(OkApplication.lat, OkApplication.lon), 15f))
        mainActivity.updateTipAlpha(1f)
        cl_taxi.gone()
        tipMoney = 0
        tv_time.text = "预约时间"
        tv_passenger.text = "更换乘车人"
        tv_tips.text = "小费"
        tab_type.currentTab = 0
        cl_special.gone()
        tv_time_special.text = "时间"
        tv_time_home.text = "时间"
        tv_passenger_special.text = "选乘车人"
        tv_option.text = "选乘车人"
        carTypeIndex = -1
        carTypeId = 0
        ll_type.removeAllViews()
        tv_option.gone()
        tv_msg.visible()
        tv_empty.gone()
        tv_error.gone()
        tv_retry.gone()
        tv_action_special.isEnabled = true
        tv_accept_pin.isSelected = false
        tv_reason.text = "事由出行"
        reasonsTravelId = 0
        reasonContent = ""
        userList = ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are used only with RESULT_OK and non-null data. Request codes: 1 is the pickup,
        // 2 the destination, 3 the passenger.
        if (resultCode == Activity.RESULT_OK && data != null)
            when (requestCode) {
                1 -> {
                    startLat = data.getDoubleExtra("lat", 0.0)
                    startLon = data.getDoubleExtra("lon", 0.0)
                    // Stops the camera-finish handler from replacing this chosen point with a POI
                    // search at the camera target.
                    startByChoose = true
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(startLat, startLon)))
                    startName = data.getStringExtra("name") ?: ""
                    tv_start.text = startName
                    showConfirmOrder()
                }
                2 -> {
                    endLat = data.getDoubleExtra("lat", 0.0)
                    endLon = data.getDoubleExtra("lon", 0.0)
                    endName = data.getStringExtra("name") ?: ""
                    showConfirmOrder()
                }
                3 -> {
                    name = data.getStringExtra("name") ?: ""
                    // A missing phone extra becomes an empty string, not null.
                    phone = data.getStringExtra("phone") ?: ""
                    tv_option.text = name
                    tv_passenger.text = name
                    tv_passenger_special.text = name
                }
            }
    }


    /**
     * The route is drawn only when errorCode is 1000 and at least one path came back; only the
     * first path is used.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        if (errorCode == 1000) {
            // The old overlay is removed first, so only one route is on the map at a time.
            drivingRouteOverlay?.removeFromMap()
            if (result?.paths != null && result.paths!!.isNotEmpty()) {
                val path = result.paths!![0]
                drivingRouteOverlay = DrivingRouteOverlay(
                        activity, aMap, path,
                        result.startPos, result.targetPos
                )
                drivingRouteOverlay?.let {
                    it.setNodeIconVisibility(false) //隐藏路线节点图标
                    it.addToMap(Color.parseColor("#009EFF"))//添加驾车路线添加到地图上显示。 路线颜色
                    it.zoomToSpan(requireActivity().dip(40), requireActivity().dip(120), requireActivity().dip(40), requireActivity().dip(300))///移动镜头到当前的视角。
                    // path.duration is divided by 60 with integer division. For example, 1500
                    // becomes 25.
                    setMarker(LatLng(endLat, endLon), String.format("大约行驶%d分钟", path.duration / 60))
                    // path.distance is divided by 1000 for display. For example, 12340 gives
                    // "12.34" with two decimals.
                    val s = String.format("预计%.2f公里", path.distance / 1000)
                    // Gives size 12 to the first two and the last two characters, which are the
                    // text around the number.
                    val spanBuilder = SpanBuilder(s).size(0, 2,12).size(s.length - 2, s.length,12)
                    tv_distance.text = spanBuilder.build()
                }

            }
        }
    }

    /**
     * With content, the marker is a view built from marker_with_text and stored in startMarker.
     * Without content, the starting_point icon is used and the marker is stored in endMarker.
     * back() removes both.
     */
    private fun setMarker(latLon: LatLng, content: String = "") {
        val markerOption = MarkerOptions()
        markerOption.position(latLon)
        if (content.isNotEmpty()) {
            val view = layoutInflater.inflate(R.layout.marker_with_text, null, false)
            // Colours characters 4 to length-2. For the duration text with 25 minutes (length 8),
            // that is indices 4 to 6, just the digits.
            view.findViewById<TextView>(R.id.tv).text =  SpanBuilder(content)
                    .color(mainActivity
                    ,4,content.length-2,R.color.colorPrimary)
                    .build()
            markerOption.icon(BitmapDescriptorFactory.fromView(view))
            startMarker = aMap.addMarker(markerOption)
        } else {
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.starting_point))
            endMarker = aMap.addMarker(markerOption)
        }
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept here because the map view is created later, in onFirstVisibleToUser.
        this.savedInstanceState = savedInstanceState
    }

    override fun contentViewId() = R.layout.fragment_map_trip

    /**
     * The lifecycle overrides that follow pass each event on to the map view, as TextureMapView
     * requires.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    /**
     * The adapter holds this same list instance, so changes to department appear once the adapter
     * is notified. departmentAdapter.check is -1 when no item is chosen.
     */
    val department: ArrayList<Department> = ArrayList()
    val departmentAdapter = DepartmentAdapter(department)

}
