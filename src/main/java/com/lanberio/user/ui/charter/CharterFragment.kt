/*
 * Collects a chartered-car booking (trip times, pickup and destination, car type, provider, usage,
 * headcount, passenger rows and a contact) and sends it through HttpManager.orderCharteredCar.
 * Picker screens return their choices to onActivityResult by request code. The time dialog writes
 * startTime and endTime, and checkDuration then derives day. Network results go to the subscriber
 * classes in this package, which call back into maxDay, chooseTime, successDialog and the action
 * button, so those members must stay internal. An unset location has both coordinates at 0.0 and
 * an unset id is 0; these are the values the submit checks test.
 */
package com.lanberio.user.ui.charter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.os.bundleOf

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime

import com.google.gson.Gson
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.AlertDialog
import com.lanberio.user.dialog.ChooseReserveTimeDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.PassengerInfo
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.trip.ChoosePositionActivity
import com.lanberio.user.ui.mine.OrderActivity
import com.lanberio.user.utils.IntegerInputFilter

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity

class CharterFragment : BaseFragment() {

    /**
     * Cast on first access, so the host activity must be MainActivity or the first use throws
     * ClassCastException.
     */
    private val mainActivity: MainActivity by lazy { activity as MainActivity }
    /**
     * Holds the formatted value (formatS) from the time dialog, which parserTime later reads;
     * empty means not chosen yet.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Trip length in days, set by checkDuration and sent with the order.
     */
    private var day = 0.0
    private var startName = ""
    private var endName = ""
    private var startLat = 0.0
    private var startLon = 0.0
    private var endLat = 0.0
    private var endLon = 0.0
    private var carTypeId = 0
    private var providerId = 0
    private var usageId = 0
    private var providerType = 0
    /**
     * Upper bound passed to the time dialog as "max"; 0 means not fetched yet, so a tap on either
     * time field fetches it first through MaxDaySubscriber.
     */
    internal var maxDay=0
    /**
     * Created once and reused; closing it resets the form and opens OrderActivity with index 1.
     */
    internal val successDialog by lazy {
        AlertDialog().apply {
            arguments= bundleOf("msg" to "提交成功！我们将根据您的需求，与您取得联系，请您保持手机的畅通。")
            setDismissCallback(object : AlertDialog.OnDismiss {
                override fun onDismiss() {
                    clearData()
                    this@CharterFragment.startActivity<OrderActivity>("index" to 1)
                }
            })

        }
    }

    override fun onFirstVisibleToUser() {
        // Limits the headcount field through IntegerInputFilter with 999.
        requireView().findViewById<EditText>(R.id.et_count).filters = arrayOf(IntegerInputFilter(999))
        // Prefills the contact block only when the activity has user info; otherwise the fields
        // stay empty.
        mainActivity.userInfo?.let {
            requireView().findViewById<View>(R.id.include).findViewById<EditText>(R.id.et_name).setText(it.nickName)
            requireView().findViewById<View>(R.id.include).findViewById<EditText>(R.id.et_phone).setText(it.phone)
        }
        getPhone()
        requireView().findViewById<TextView>(R.id.tv_rule).onClick {
            getRule()
        }
        // The first tap fetches maxDay, and MaxDaySubscriber then opens the dialog for this same
        // field; if the server returns 0 days, every tap fetches again.
        requireView().findViewById<TextView>(R.id.tv_start_time).onClick {
            if (maxDay==0)
            getMaxDay()
            else
                chooseTime()
        }
        requireView().findViewById<TextView>(R.id.tv_end_time).onClick {
            if (maxDay==0)
            getMaxDay(false)
            else
                chooseTime(false)
        }
        // Request codes 1 and 2 tell onActivityResult whether the result is the pickup or the
        // destination.
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            startActivityForResult(intentFor<ChoosePositionActivity>(), 1)
        }
        requireView().findViewById<TextView>(R.id.tv_end).setOnClickListener {
            startActivityForResult(intentFor<ChoosePositionActivity>(
                "isStart" to false
            ), 2)
        }

        requireView().findViewById<TextView>(R.id.tv_type).onClick {
            startActivityForResult(intentFor<CharterTypeActivity>(), 1021)
        }
        // Provider choices depend on the pickup point, so the pickup must be chosen first; lonLat
        // is sent as longitude, then latitude.
        requireView().findViewById<TextView>(R.id.tv_provider).onClick {
            if (startLat==0.0&&startLon==0.0){
                myToast("请选择上车地点")
            }else
            startActivityForResult(intentFor<CharterTypeActivity>(
                "lonLat" to "$startLon,$startLat"
            ), 1023)
        }
        requireView().findViewById<TextView>(R.id.tv_usage).onClick {
            startActivityForResult(intentFor<CharterTypeActivity>(
                "isUsage" to true
            ), 1022)
        }
        // Adds a passenger row only while there are fewer rows than the headcount. An empty
        // headcount counts as 0, so no row can be added until it is filled. With headcount 2 and 2
        // rows, a third tap shows a toast instead.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            val count=requireView().findViewById<EditText>(R.id.et_count).text.toString().run {
                if (isEmpty()) 0 else toInt()
            }
            if (requireView().findViewById<LinearLayout>(R.id.ll_passenger).childCount<count){
                val view= layoutInflater.inflate(R.layout.layout_passenger_info,null)
                requireView().findViewById<LinearLayout>(R.id.ll_passenger).addView(view)
            }else{
                myToast("预约人数不能大于乘车人数")
            }
        }

        // Checks run in a fixed order, and the first failure shows a toast and stops; nothing is
        // sent until every check passes.
        requireView().findViewById<TextView>(R.id.tv_action).onClick {
            if (mainActivity.checkLogin()){
                if (startTime.isEmpty()) {
                    myToast("请选择用车时间")
                    return@onClick
                }
                if (endTime.isEmpty()) {
                    myToast("请选择结束时间")
                    return@onClick
                }
                if (startLat == 0.0 && startLon == 0.0) {
                    myToast("请选择上车地点")
                    return@onClick
                }
                if (endLat == 0.0 && endLon == 0.0) {
                    myToast("请选择目的地")
                    return@onClick
                }
                if (carTypeId == 0) {
                    myToast("请选择车型")
                    return@onClick
                }
                if (providerId == 0) {
                    myToast("请选择供车单位")
                    return@onClick
                }
                if (usageId == 0) {
                    myToast("请选择车辆用途")
                    return@onClick
                }
                // Read as text so the empty check runs before toInt.
                val count = requireView().findViewById<EditText>(R.id.et_count).text.toString()
                if (count.isEmpty()) {
                    myToast("请填写乘车人数")
                    return@onClick
                }
                // The headcount may be larger than the number of passenger rows but not smaller.
                if (count.toInt() < requireView().findViewById<LinearLayout>(R.id.ll_passenger).childCount) {
                    myToast("乘车人数不能小于预约人数")
                    return@onClick
                }
                val passengers = ArrayList<PassengerInfo>()
                requireView().findViewById<LinearLayout>(R.id.ll_passenger).run{
                    for (i in 0 until childCount) {
                        val v=getChildAt(i)
                        val name = v.findViewById<EditText>(R.id.et_name).text.toString()
                        val phone = v.findViewById<EditText>(R.id.et_phone).text.toString()
                        if (name.isEmpty()) {
                            myToast("请填写第${i + 1}位乘客的姓名")
                            return@onClick
                        }
                        if (!isValidPhone(phone)) {
                            myToast("乘客“$name”的联系电话填写有误")
                            return@onClick
                        }
                        passengers.add(PassengerInfo(name, name, phone))
                    }
                    // Every row has already been checked for a name, so this fires only when there
                    // are no rows at all.
                    if (passengers.isEmpty()) {
                        myToast("至少填写一位乘车人信息")
                        return@onClick
                    }
                }


                val name =
                    requireView().findViewById<View>(R.id.include).findViewById<EditText>(R.id.et_name).text.toString()
                if (name.isEmpty()) {
                    myToast("请填写联系人姓名")
                    return@onClick
                }
                val phone =
                    requireView().findViewById<View>(R.id.include).findViewById<EditText>(R.id.et_phone).text.toString()

                if (!isValidPhone(phone)) {
                    myToast("请填写正确的联系电话")
                    return@onClick
                }
                // Checked last, so a start time that passed while the form was being filled in is
                // still caught.
                if (startTime.parserTime()<System.currentTimeMillis()){
                    myToast("用户预约时间已过期，请重新选择时间")
                    return@onClick
                }

                showDialog()
                // Disabled to block duplicate submits; SubmitSubscriber turns it back on after a
                // success or a non-600 error.
                requireView().findViewById<TextView>(R.id.tv_action).isEnabled=false
                HttpManager.orderCharteredCar(day,
                    name,
                     phone,
                     endName,
                     endLat,
                     endLon,
                     endTime,
                    if (requireView().findViewById<Switch>(R.id.switch_notice).isChecked)2 else 1,
                         1,
                    Gson().toJson(passengers),
                         count.toInt(),
                    OkApplication.address,
                     OkApplication.lat,
                     OkApplication.lon,
                     usageId,
                     carTypeId,
                     providerId,
                     providerType,
                     startName,
                     startLat,
                    startLon,
                    startTime
                ).defaultScheduler().subscribe(SubmitSubscriber(this@CharterFragment))

            }
        }
    }

    /**
     * Opens the reserve-time dialog capped at maxDay. The callback shows s in the tapped field,
     * stores formatS, then rechecks the duration. The fragment must be attached, since
     * fragmentManager is forced non-null.
     */
    internal fun chooseTime(isStart:Boolean=true) {
        ChooseReserveTimeDialog().apply {
            arguments=bundleOf(
                "max" to maxDay
            )
            setCallback(object:ChooseReserveTimeDialog.Callback{
                override fun onOk(s: String,formatS: String) {
                    if (isStart){
                        this@CharterFragment.requireView().findViewById<TextView>(R.id.tv_start_time).text=s
                        startTime=formatS
                    }else{
                        this@CharterFragment.requireView().findViewById<TextView>(R.id.tv_end_time).text=s
                        endTime=formatS
                    }
                    checkDuration()
                }

            })
        }.show(fragmentManager!!,"time")
    }

    /**
     * Runs only once both times are set. day is the millisecond gap divided by 86,400,000. For
     * example, 08:00 to 20:00 on one day gives 0.5 and shows "0.5天", while 08:00 to 19:00 gives
     * about 0.46. In that case the end time and duration are cleared, whichever field was just
     * picked.
     */
    private fun checkDuration() {
        if (startTime.isNotEmpty()&&endTime.isNotEmpty()){
            val startTimestamp=startTime.parserTime()
            val endTimestamp=endTime.parserTime()
            day=(endTimestamp-startTimestamp)/(24*3600*1000.0)
            if (day<0.5) {
                myToast("出行时长不得低于0.5天")
                requireView().findViewById<TextView>(R.id.tv_end_time).text=""
                requireView().findViewById<TextView>(R.id.tv_duration).text=""
                endTime=""
            }
            else
                requireView().findViewById<TextView>(R.id.tv_duration).text="%.1f天".format(day)
        }
    }

    //获取包车调度电话
    private fun getPhone() {
        // Looks up dispatch numbers for the currently chosen city; PhoneSubscriber fills tv_phone
        // with the result.
        HttpManager.queryPhones(OkApplication.chooseCityCode).defaultScheduler().subscribe(PhoneSubscriber(
            this
        ))
    }

    //获取包车规则
    private fun getRule(){
        // Fetches the rule content with 14; RuleSubscriber then opens it.
        HttpManager.getH5(14).defaultScheduler().subscribe(RuleSubscriber(this))
    }

    private fun getMaxDay(isStart: Boolean=true){
        HttpManager.getCharterTime().defaultScheduler().subscribe(MaxDaySubscriber(this,isStart))
    }

    //清空数据
    internal fun clearData() {
        requireView().findViewById<TextView>(R.id.tv_start_time).text=""
        requireView().findViewById<TextView>(R.id.tv_end_time).text=""
        requireView().findViewById<TextView>(R.id.tv_start).text = ""
        requireView().findViewById<TextView>(R.id.tv_end).text = ""
        requireView().findViewById<TextView>(R.id.tv_duration).text = ""
        requireView().findViewById<TextView>(R.id.tv_type).text = ""
        requireView().findViewById<TextView>(R.id.tv_provider).text = ""
        requireView().findViewById<TextView>(R.id.tv_usage).text = ""
        requireView().findViewById<EditText>(R.id.et_count).setText("")
        requireView().findViewById<EditText>(R.id.et_name).setText("")
        requireView().findViewById<EditText>(R.id.et_phone).setText("")
        requireView().findViewById<LinearLayout>(R.id.ll_passenger).removeAllViews()
        startTime=""
        endTime=""
        day=0.0
        startLat=0.0
        startLon=0.0
        endLat=0.0
        endLon=0.0
        carTypeId=0
        providerId=0
        usageId=0
        requireView().findViewById<EditText>(R.id.et_phone).clearFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data leaves the current choices unchanged.
        if (resultCode== Activity.RESULT_OK&&data!=null){
            when(requestCode){
                1->{
                    startLat=data.getDoubleExtra("lat",0.0)
                    startLon=data.getDoubleExtra("lon",0.0)
                    startName=data.getStringExtra("name")?:""
                    requireView().findViewById<TextView>(R.id.tv_start).text=startName
                    // A new pickup point clears the provider, because the provider was chosen for
                    // the old location.
                    requireView().findViewById<TextView>(R.id.tv_provider).text=""
                    providerId=0
                    providerType=0
                }
                2->{
                    endLat=data.getDoubleExtra("lat",0.0)
                    endLon=data.getDoubleExtra("lon",0.0)
                    endName=data.getStringExtra("name")?:""
                    requireView().findViewById<TextView>(R.id.tv_end).text=endName
                }
                //车型
                1021->{
                    requireView().findViewById<TextView>(R.id.tv_type).text=data.getStringExtra("name")
                    // A missing id falls back to 0, which the submit check treats as not chosen.
                    carTypeId=data.getIntExtra("id",0)
                }
                //用途
                1022->{
                    requireView().findViewById<TextView>(R.id.tv_usage).text=data.getStringExtra("name")
                    usageId=data.getIntExtra("id",0)
                }
                //供车单位
                1023->{
                    requireView().findViewById<TextView>(R.id.tv_provider).text=data.getStringExtra("name")
                    providerId=data.getIntExtra("id",0)
                    providerType=data.getIntExtra("type",0)
                }
            }
        }
    }
    override fun contentViewId() = R.layout.fragment_charter
}
