/*
 * Shows the open cities sorted A to Z, lets the user jump by letter or filter by name, and returns
 * the chosen city to the caller. getData fills datasAll from the server, and datas is the visible
 * subset that the adapter, the side bar and click handling all read. Positions from clicks and
 * scrolls therefore index into datas, not datasAll. The changeRoot extra decides what a click
 * does. When it is false, the name and id go straight back as the result. When it is true, the
 * choice is stored in OkApplication and the city's business list is fetched, then returned with
 * the coordinates.
 */
package com.lanberio.user.ui

import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Function
import com.lanberio.user.network.entity.OpenCity
import com.lanberio.user.ui.trip.adapter.OpenCityAdapter
import kotlinx.android.synthetic.main.activity_choose_city.*

class ChooseCityActivity : TransparentStatusBarActivity() {
    // Defaults to true when the caller passes no extra, so storing the city globally and loading
    // its business list is the default path.
    private val changeRoot by lazy { intent.getBooleanExtra("changeRoot", true) }
    override fun initView() {

        title = "切换城市"
        tv_current.text = "当前选择：${OkApplication.chooseCityName}"
        lv_city.layoutManager = LinearLayoutManager(this)
        lv_city.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_city.adapter = adapter
        // Scans datas in order and scrolls the first city whose initial equals the tapped letter
        // to the top. If no city matches, for example after a search, nothing moves.
        side_bar.setOnSelectIndexItemListener {
            for (i in 0 until datas.size) {
                if (it == datas[i].initial) {
                    (lv_city.mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                    break
                }
            }
        }
        getData()
    }

    // Fixes the sort order used in getData; a city whose initial is not one of these capitals is
    // never listed.
    private val index = arrayListOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    private val datasAll = ArrayList<OpenCity>()
    private val datas = ArrayList<OpenCity>()
    private val adapter = OpenCityAdapter(datas)

    private fun getData() {
        HttpManager.queryOpenCity()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this@ChooseCityActivity) {
                override fun onSuccess(msg: String?, data: Any?) {
                    if (null != data) {
                        val list = data as ArrayList<OpenCity>
                        datas.clear()
                        if (list.isNotEmpty()) {
                            // Grouping by each letter in turn yields alphabetical order by
                            // initial. For example, Beijing (B) then Anshan (A) from the server
                            // end up as Anshan, Beijing. Cities with an empty name are skipped.
                            for (i in index) {
                                list.filter { it.name.isNotEmpty() }.filter { i == it.initial }.forEach {
                                    datasAll.add(it)
                                }
                            }
                        } else {
                            lv_city.setLoadMoreText("暂无数据")
                        }
                        // The visible list starts as the full sorted list.
                        datas.addAll(datasAll)
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // For code 600 the toast text is replaced, the stored token, userId and
                    // noPhone keys are removed and the user is sent to log in. Any other error
                    // shows its own message.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId")
                                .remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }

            })
    }


    override fun initClick() {
        tv_cancel.setOnClickListener {
            finish()
        }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                val search = et_search.text.toString()
                // Substring match against the full list, so an empty query shows every city again.
                // The text under the list reports when nothing matched and is cleared otherwise.
                datas.clear()
                datasAll.forEach {
                    if (it.name.contains(search))
                        datas.add(it)
                }
                adapter.notifyDataSetChanged()
                if (datas.isEmpty()) {
                    lv_city.setLoadMoreText("没有搜索结果")
                } else {
                    lv_city.setLoadMoreText("")
                }
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        adapter.setOnItemClickListener { _, i ->
            if (!changeRoot) {
                // i is a position in datas, the list as currently shown and possibly filtered.
                setResult(RESULT_OK, intent.putExtra("name", datas[i].name).putExtra("id", datas[i].id))
                finish()
            } else {
                // The global city is updated before the request, so it stays changed even if
                // loading the business list fails.
                OkApplication.chooseCityName = datas[i].name
                OkApplication.chooseCityCode = datas[i].content
                OkApplication.chooseCityId = datas[i].id
                //获取城市业务
                showDialog()
                HttpManager.queryBusinessById(datas[i].id)
                        .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@ChooseCityActivity) {
                            override fun onSuccess(msg: String?, data: Any?) {
                                if (null != data) {
                                    val list = data as ArrayList<Function>
                                    // The result is set and the screen closed only when data is
                                    // non-null; otherwise the dialog closes and the screen stays
                                    // open.
                                    setResult(RESULT_OK, intent.putExtra("func", list).putExtra("lat", datas[i].lat).putExtra("lon", datas[i].lon))
                                    finish()
                                }
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                if (code == 600) {
                                    super.onError(code, "您的身份已过期，请重新登录")
                                    SPUtils.instance().remove("token").remove("userId")
                                        .remove("noPhone").apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }

                        })
            }

        }
    }

    override fun setContentView(): Int = R.layout.activity_choose_city
}
