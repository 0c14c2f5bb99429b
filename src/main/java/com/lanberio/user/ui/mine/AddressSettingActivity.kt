/*
 * Lists the user's common addresses from HttpManager and lets the user add one or edit one by
 * picking a place in ChoosePositionActivity. The address list is the one the adapter shows:
 * getData replaces its contents, and onActivityResult either reloads it after an add or changes
 * one entry in place after an edit. Request code 1000 marks an add. Any other request code is the
 * index of the edited entry, and that index selects the id sent to addCommonAddress. Both requests
 * react to error code 600 by removing token, userId and noPhone from SPUtils and calling
 * gotoLogin.
 */
package com.lanberio.user.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Address
import com.lanberio.user.ui.TransparentStatusBarActivity
import com.lanberio.user.ui.mine.adapter.AddressAdapter
import com.lanberio.user.ui.trip.ChoosePositionActivity
import kotlinx.android.synthetic.main.activity_address_setting.*
import org.jetbrains.anko.startActivityForResult

class AddressSettingActivity : TransparentStatusBarActivity() {
    /**
     * The adapter holds this same list, so changing it and then calling notify on the adapter
     * updates the screen.
     */
    val address = ArrayList<Address>()
    val adapter = AddressAdapter(address)
    override fun setContentView(): Int = R.layout.activity_address_setting

    override fun initView() {
        setTitle("常用地址")
        lv_address.layoutManager = LinearLayoutManager(this)
        lv_address.adapter = adapter
        getData()
    }

    /**
     * Replaces the whole list with the server's copy. It is called once from initView and again
     * after each add.
     */
    fun getData() {
        HttpManager.getCommonAddress()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Address>>(this@AddressSettingActivity) {
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        // Code 600 clears the stored login values and sends the user to login. Any
                        // other code goes to the base handler with the server's message.
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else
                            super.onError(code, msg)
                        // This runs after either branch, so a dialog opened by onActivityResult is
                        // also closed when getData fails after an add.
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: ArrayList<Address>?) {
                        // If data is null, the list and the adapter stay unchanged.
                        data?.let {
                            address.clear()
                            address.addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }
                })
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // 1000 cannot come from the item listener unless the list has more than 1000 entries.
            // onActivityResult reads it as "add".
            startActivityForResult<ChoosePositionActivity>(1000,"isAddress" to true)
        }
        // the item position doubles as the request code
        adapter.setOnItemClickListener { v, p ->
            startActivityForResult<ChoosePositionActivity>(p,"isAddress" to true,"name" to address[p].remark)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored. showDialog is matched by dismissDialog in both
        // callbacks below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            showDialog()
            // Missing extras fall back to "", 0.0 or 0, and these are still sent to the server.
            val name= data.getStringExtra("address")?:""
            val remark = data.getStringExtra("name")?:""
            val city = data.getStringExtra("city")?:""
            val code = data.getStringExtra("code")?:""
            val lat = data.getDoubleExtra("lat",0.0)
            val lon = data.getDoubleExtra("lon",0.0)
            val cityId = data.getIntExtra("cityId",0)
            // For an add the id argument is null. For an edit it is the id of the entry at the
            // index carried by requestCode, for example 2 gives address[2].id.
            HttpManager.addCommonAddress(name, city, code, lat, lon, remark, cityId,if (requestCode==1000) null else address[requestCode].id)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@AddressSettingActivity) {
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

                        override fun onSuccess(msg: String?, data: Any?) {
                            // An add reloads the whole list. An edit changes only address and
                            // remark on the local entry, so its other fields keep their old values
                            // until the next getData.
                            if (requestCode==1000)
                                getData()
                            else{
                                address[requestCode].address=name
                                address[requestCode].remark=remark
                                adapter.notifyItemChanged(requestCode)
                            }
                            dismissDialog()
                        }
                    })
        }
    }

}
