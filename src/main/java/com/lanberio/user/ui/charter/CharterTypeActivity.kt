/*
 * Shows a one-tap list picker that runs in one of three modes, chosen from the launch extras. A
 * non-empty "lonLat" loads service units, otherwise "isUsage" loads travel reasons, and otherwise
 * the server's car models load. initView attaches the adapter and then calls getData once. getData
 * appends the response to datas, which the adapter shares. A tap on a row sends the row's name and
 * id back as the result and finishes the activity.
 */
package com.lanberio.user.ui.charter

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.CarPrice
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.charter.adapter.CarTypeAdapter

class CharterTypeActivity : TransparentStatusBarActivity() {
    private val lvCar: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvCar) }
    /**
     * This list backs the adapter. getData only appends to it, so it fills once, from the single
     * call in initView.
     */
    val datas = ArrayList<CarPrice>()
    val adapter = CarTypeAdapter(datas)
    // A given location switches the list to supply units near it
    private val lonLat by lazy { intent.getStringExtra("lonLat") }
    /**
     * isUsage is read only when lonLat is null or empty. It defaults to false, which selects car
     * model mode.
     */
    private val isUsage by lazy { intent.getBooleanExtra("isUsage",false) }
    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initClick() {
        // The index i points straight into datas. The result reuses the activity's own intent, so
        // the extras it was launched with also go back to the caller.
        adapter.setOnItemClickListener { view, i ->
            if (lonLat?.isNotEmpty() == true) {
                // In unit mode, "id" holds serviceUnitId rather than id, and "type" adds
                // affiliatedUnitType. A caller must read the keys that match the mode it launched.
                setResult(Activity.RESULT_OK, intent.putExtra("name", datas[i].name).putExtra("id", datas[i].serviceUnitId)
                        .putExtra("type", datas[i].affiliatedUnitType))
            } else {
                // Usage mode and car model mode both return CarPrice.id under "id".
                setResult(Activity.RESULT_OK, intent.putExtra("name", datas[i].name).putExtra("id", datas[i].id))
            }
            finish()
        }
    }


    override fun initView() {
        // Car model mode keeps the default title, the activity's label.
        if (lonLat?.isNotEmpty() == true) {
            setTitle("供车单位")
        }else if (isUsage){
            setTitle("车辆用途")
        }
        lvCar.setPadding(0, 2, 0, 0)
        lvCar.layoutManager = LinearLayoutManager(this)
        lvCar.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvCar.adapter = adapter
        // The adapter is attached before the load starts, so notifyDataSetChanged in the callbacks
        // refreshes the list already on screen.
        getData()
    }

    /**
     * This keeps the same mode order as initView: lonLat first, then isUsage. The three
     * subscribers are identical except for the endpoint they call.
     */
    private fun getData() {
        if (lonLat?.isNotEmpty() == true) {
            HttpManager.getServiceUnit(lonLat).defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<CarPrice>>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
                    // Null data leaves the list unchanged, but the dialog is still dismissed.
                    data?.let {
                        datas.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // Code 600 gets a re-login message in place of the server's text. The token,
                    // userId and noPhone entries are then cleared before gotoLogin. Any other code
                    // passes its message through unchanged.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

            })
        }else if (isUsage){
            // This is the travel reasons source, used when no location is given and isUsage is
            // true.
            HttpManager.getReasonsTravel().defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<CarPrice>>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
                    data?.let {
                        datas.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

            })
        }else {
            // This is the fallback source, the server's car models.
            HttpManager.queryServerCarModels().defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<CarPrice>>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
                    data?.let {
                        datas.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

            })
        }
    }
}
