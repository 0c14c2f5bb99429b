/*
 * Lets the user pick a location and return it to the calling screen. It offers saved history for
 * the current city context, AMap input tips limited to the city shown in tv_city, and the user's
 * common addresses fetched from the server. initView chooses the title and hint from the intent
 * flags, loads history into mTips and starts the common-address request. Text changes switch mTips
 * between history and search results, and disposable tracks the search in flight. Picking an item
 * either returns its point through setResult, or, when siteId is set, opens
 * ConfirmPositionActivity and forwards that screen's OK result from onActivityResult.
 */
package com.lanberio.user.ui.trip

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.ioScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.rxutils.ResultException
import cn.sinata.xldutils.sysErr
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.db.HistoryDBManager
import com.lanberio.user.dialog.ChooseAddressDialog
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Address
import com.lanberio.user.network.entity.Anchor
import com.lanberio.user.ui.ChooseCityActivity
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.crosscity.ConfirmPositionActivity
import com.lanberio.user.ui.trip.adapter.PositionAdapter

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import kotlinx.android.synthetic.main.activity_choose_position.*

import org.jetbrains.anko.startActivityForResult

class ChoosePositionActivity : TransparentStatusBarActivity() {

    /**
     * Holds the subscriber of the latest search. It is disposed before a new search starts, when
     * the text is cleared and in onDestroy, so only the newest query can write into mTips.
     */
    private var disposable: DisposableSubscriber<List<Tip>>? = null
    /**
     * Set only from OkApplication.chooseCityId when no cityName extra is given, or from the city
     * chooser result; otherwise it stays 0 and is returned as 0.
     */
    private var cityId = 0
    private val isAddress by lazy { intent.getBooleanExtra("isAddress", false) }//是否是设置地址
    /**
     * Defaults to true, but the title and hint check isAddress and isLogistics first, so it only
     * decides between the later cases.
     */
    private val isStart by lazy { intent.getBooleanExtra("isStart", true) }//如果是上车点，不会传递该参数
    private val siteId by lazy { intent.getIntExtra("siteId", 0) }//如果是站点式上车，会传递该参数
    private val isLogistics by lazy { intent.getBooleanExtra("isLogistics", false) }
    /**
     * Inflated with lv_position as the parent only for layout params (attach is false); it is
     * added to the adapter only when there is history to clear.
     */
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.footer_clear,
            findViewById(R.id.lv_position),
            false
        )
    }
    /**
     * Backing list of the adapter, mutated in place by the history load, search results and
     * history clearing.
     */
    private val mTips = arrayListOf<Tip>()
    private val adapter by lazy { PositionAdapter(mTips) }
    /**
     * Filled from the server; its first entry is shown in cl_usually and the whole list is passed
     * to ChooseAddressDialog.
     */
    var usualAddress = ArrayList<Address>()
    private val cityName by lazy { intent.getStringExtra("cityName") }
    private val name by lazy { intent.getStringExtra("name") }
    /**
     * Not used here except to pass on to ConfirmPositionActivity.
     */
    private val data by lazy { intent.getParcelableArrayListExtra<Anchor>("data") }

    override fun setContentView() = R.layout.activity_choose_position
    override fun initView() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {//如果搜索内容为空，则取出搜索历史数据
                    // History is filtered by the shown city only in site mode; otherwise an empty
                    // city is passed.
                    val city = if (siteId != 0) tv_city.text.toString() else ""
                    // Stops a pending search so its late result cannot overwrite the history just
                    // loaded.
                    disposable?.dispose()
                    mTips.clear()
                    mTips.addAll(HistoryDBManager.getAddressList(this@ChoosePositionActivity, city))
                    adapter.isSearch(false)
                    tv_empty.gone()
                    if (mTips.isNotEmpty()) {
                        adapter.setFooterView(footerView)
                    }
                } else {
                    search(s.toString())
                }
            }
        })
        // Without a cityName extra, falls back to the app-wide chosen city and records its id;
        // with cityName, cityId is left unchanged.
        tv_city.text =
            if (cityName.isNullOrEmpty()) OkApplication.chooseCityName.also { cityId = OkApplication.chooseCityId } else cityName
        // Removes the drawables because the city cannot be changed in site mode (see the tv_city
        // click handler).
        if (siteId != 0) {
            tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        lv_position.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_position.setLayoutManager(LinearLayoutManager(this))
        // For isAddress, setText fires the watcher added above, so a non-empty name starts a
        // search with the city already set on tv_city; its results arrive asynchronously.
        title =
            if (isAddress) {
                et_search.setText(name)
                "设置地址"
            }
            else if (isLogistics) {
                "设置领取点"
            } else if (isStart) {
                "设置上车点"
            } else if (siteId != 0) {
                "设置下车点"
            }
            else "设置目的地"
        // Unlike the title, the hint has no separate site-mode case.
        et_search.hint = if (isAddress) {
            "请输入地址"
        } else if (isLogistics) {
            "在哪里取货？"
        } else if (isStart) {
            "您从哪里上车"
        } else {
            "您要去哪儿"
        }

        // Common addresses are fetched only when not setting an address.
        if (!isAddress) {
            getUsuallyAddress()
        }

        lv_position.setAdapter(adapter)
        val city = if (siteId != 0) tv_city.text.toString() else ""
        mTips.clear()
        mTips.addAll(HistoryDBManager.getAddressList(this, city))
        adapter.notifyDataSetChanged()
        if (mTips.isNotEmpty()) {
            adapter.setFooterView(footerView)
        }
        et_search.requestFocus()
    }

    /**
     * Fetches the common addresses. The first one can be returned directly, and the whole list can
     * be chosen from in a dialog; both return the same extras, without cityId.
     */
    private fun getUsuallyAddress() {
        HttpManager.getCommonAddress()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Address>?>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<Address>?) {
                    data?.let {
                        usualAddress.clear()
                        usualAddress.addAll(it)
                        // When the list is empty, cl_usually is not touched.
                        if (it.isNotEmpty()) {
                            cl_usually.visible()

                            val address = it[0]
                            tv_name.text = address.remark
                            tv_address.text = address.address
                            view_address.setOnClickListener {
                                setResult(
                                    RESULT_OK, intent.putExtra(
                                        "lat",
                                        address.lat
                                    ).putExtra("lon", address.lon)
                                        .putExtra("name", address.remark)
                                        .putExtra("address", address.address)
                                        .putExtra("code", address.code)
                                        .putExtra("city", address.cityName)
                                )
                                finish()
                            }
                            tv_more_address.setOnClickListener {
                                ChooseAddressDialog().apply {
                                    // The callback position indexes the same usualAddress list
                                    // that is passed to the dialog.
                                    arguments = bundleOf("data" to usualAddress)
                                    setCallback(object : ChooseAddressDialog.Callback {
                                        override fun onOk(position: Int) {
                                            val address = usualAddress[position]
                                            setResult(
                                                RESULT_OK, intent.putExtra(
                                                    "lat",
                                                    address.lat
                                                ).putExtra("lon", address.lon)
                                                    .putExtra("name", address.remark)
                                                    .putExtra("address", address.address)
                                                    .putExtra("code", address.code)
                                                    .putExtra("city", address.cityName)
                                            )
                                            finish()
                                        }
                                    })
                                }.show(supportFragmentManager, "address")
                            }
                        }
                    }

                    // dismissDialog runs on both the success and the error path.
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    // Code 600 replaces the message, removes token, userId and noPhone from
                    // SPUtils, then opens login.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone")
                            .apply()
                        this@ChoosePositionActivity.gotoLogin()
                    } else super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

    //搜索输入提示
    private fun search(name: String) {
        // Cancels the previous query so that results from older keywords are not shown.
        if (disposable?.isDisposed == false)
            disposable?.dispose()
        // Search always uses the shown city, while history uses it only in site mode.
        val city =  tv_city.text.toString()

        val inputtipsQuery =
            InputtipsQuery(name, city)//第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
        inputtipsQuery.cityLimit = true//限制在当前城市

        val inputTips = Inputtips(this, inputtipsQuery)
        // A ResultException, including the no-result error raised below, shows its own message;
        // any other error shows a generic toast.
        disposable = object : DisposableSubscriber<List<Tip>>() {
            override fun onError(t: Throwable) {
                if (t is ResultException) {
                    Toast.makeText(this@ChoosePositionActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(this@ChoosePositionActivity, "搜索出错啦！", Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: List<Tip>?) {
                sysErr(this, "------t-->$t")
                mTips.clear()
                t?.let {
                    // Drops tips without a point or with both coordinates 0, because item clicks
                    // read tip.point; for example (0.0, 0.0) is removed but (0.0, 116.4) is kept.
                    mTips.addAll(it.filter { tip ->
                        tip.point != null && (tip.point.latitude != 0.0 || tip.point.longitude != 0.0)
                    })
                }
                // tv_empty is shown only for an empty filtered search result, never for empty
                // history.
                if (mTips.isEmpty()) tv_empty.visible() else tv_empty.gone()
                adapter.isSearch(true)
                // Search results have no footer because clearing history does not apply to them.
                adapter.removeFooter()
            }

            override fun onComplete() {
            }

        }
        // The blocking requestInputtips runs on the IO scheduler. Any exception becomes null, and
        // null becomes a ResultException error for the subscriber.
        Flowable.just(inputTips)
            .ioScheduler()
            .flatMap {
                sysErr(this, "----------inputtips----------")
                val list = try {
                    it.requestInputtips()//这个方法需要在子线程中执行
                } catch (e: Exception) {
                    null
                }
                sysErr(this, "----list--->$list")
                if (list == null)
                    Flowable.error(ResultException("没有搜索到相关数据"))
                else
                    Flowable.just(list)
            }
            .defaultScheduler()
            .subscribe(disposable!!)
    }

    override fun initClick() {
        // The city chooser uses request code 1, which onActivityResult treats as a city change; it
        // opens only outside site mode.
        tv_city.setOnClickListener { if (siteId == 0) startActivityForResult<ChooseCityActivity>(1, "changeRoot" to false) }

        tv_back.setOnClickListener { finish() }

        // The picked tip is saved to history unless an address is being set, together with the
        // shown city.
        adapter.setOnItemClickListener { _, position ->
            if (!isAddress)
                HistoryDBManager.saveHistory(this@ChoosePositionActivity, mTips[position], tv_city.text.toString())
            // In site mode the choice is confirmed in ConfirmPositionActivity with request code 2,
            // and its OK result is passed back unchanged.
            if (siteId != 0) {
                val tip = mTips[position]
                // Falls back to the district when the tip has an empty address.
                val address = if (tip.address.isEmpty()) tip.district else tip.address
                startActivityForResult<ConfirmPositionActivity>(
                    2,
                    "name" to tip.name,
                    "address" to address,
                    "lat" to tip.point.latitude,
                    "lon" to tip.point.longitude,
                    "siteId" to siteId,
                    "code" to tip.adcode,
                    "city" to tv_city.text.toString(),
                    "data" to data
                )
            } else {
                val tip = mTips[position]
                val address = if (tip.address.isEmpty()) tip.district else tip.address
                // Only this path adds cityId to the result.
                setResult(
                    RESULT_OK, intent.putExtra("lat", tip.point.latitude)
                        .putExtra("lon", tip.point.longitude)
                        .putExtra("name", tip.name)
                        .putExtra("code", tip.adcode)
                        .putExtra("city", tv_city.text.toString())
                        .putExtra("cityId", cityId)
                        .putExtra("address", address)
                )
                finish()
            }
        }

        // Clearing asks for confirmation first, then removes all history from the database and the
        // list.
        footerView.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "确定清除历史吗？", "ok" to "确定", "cancel" to "取消")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onCancel() {
                    }

                    override fun onOk() {
                        HistoryDBManager.clearHistory(this@ChoosePositionActivity)
                        mTips.clear()
                        adapter.notifyDataSetChanged()
                        // Removing the footer keeps the clear button from showing on the now empty
                        // list.
                        adapter.removeFooter()
                    }

                })
            }.show(supportFragmentManager, "tip")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results or results without data are ignored, and this screen stays open.
        if (resultCode == RESULT_OK && data != null) {
            // Request 1 is the city chooser and only updates tv_city and cityId. Any other OK result is
            // passed on as this screen's result.
            if (requestCode == 1) {
                tv_city.text = data.getStringExtra("name")
                cityId = data.getIntExtra("id", 0)
            } else {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    /**
     * Disposing here keeps a pending search from updating the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
