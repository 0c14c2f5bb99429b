/*
 * Shows a bottom-anchored dialog that picks a passenger in one of two ways: by tapping an entry in
 * a history list loaded from the server, or by typing a name and phone number. Both ways report
 * the result through Callback.onOk and then close the dialog. The passengers list is shared by
 * reference with the adapter, so getHis refills it in place and notifies the adapter. The two tab
 * labels toggle their selected state and show or hide the history list.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.PassengerInfo
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.trip.PassengerHisAdapter

import kotlinx.android.synthetic.main.dialog_add_passenger.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class AddPassengerDialog : DialogFragment() {
    private var callback: Callback? = null
    /**
     * The adapter is built on this exact list instance, so it must be changed in place (clear,
     * addAll) and never reassigned, or the adapter would keep showing the old contents.
     */
    val passengers = ArrayList<PassengerInfo>()
    val adapter = PassengerHisAdapter(passengers)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_add_passenger, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here rather than in onCreateView because the dialog window exists by this point;
        // the dialog fills the width, wraps its content and sits at the bottom.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The history tab starts selected, which matches the list being visible by default.
        tv_his.isSelected = true
        rv_passenger.layoutManager = LinearLayoutManager(requireContext())
        rv_passenger.adapter = adapter
        // The position indexes the same list the adapter displays, so the row tapped and the
        // passenger sent to the callback always match.
        adapter.setOnItemClickListener { _, position ->
            callback?.onOk(passengers[position].name, passengers[position].phone)
            dismissAllowingStateLoss()
        }
        tv_his.setOnClickListener {
            rv_passenger.visible()
            tv_his.isSelected = true
            tv_add.isSelected = false
        }
        tv_add.setOnClickListener {
            rv_passenger.gone()
            tv_his.isSelected = false
            tv_add.isSelected = true
        }
        // The name is checked before the phone; the first failure shows a toast and returns,
        // leaving the dialog open for correction.
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                myToast("请输入姓名")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请填写正确的手机号")
                return@setOnClickListener
            }
            callback?.onOk(name, phone)
            dismissAllowingStateLoss()
        }
        // The history request runs each time the view is created.
        getHis()
    }

    /**
     * On success the list contents are replaced, and a null result becomes an empty list; both
     * success and error call dismissDialog on the activity.
     */
    private fun getHis() {
        val passenger = HttpManager.getPassenger()
        val mainActivity = activity as MainActivity
        passenger.defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<PassengerInfo>>(mainActivity) {
                override fun onSuccess(msg: String?, data: ArrayList<PassengerInfo>?) {
                    passengers.clear()
                    passengers.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    mainActivity.dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // Error code 600 shows its own message, removes the stored token, userId and
                    // noPhone entries, and sends the user to login; any other code keeps the
                    // server message.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        mainActivity.gotoLogin()
                    } else
                        super.onError(code, msg)
                    mainActivity.dismissDialog()
                }

            })
    }

    /**
     * Must be set before the user picks, because both selection paths call the callback with ?.
     * and do nothing without it.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(name: String, phone: String)
    }
}
