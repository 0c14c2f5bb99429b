/*
 * Handles the car-model list response for MapTripFragment. It rebuilds ll_type from the list,
 * switches the empty, error and retry views, and enables the special-order button only when at
 * least one model exists. A click on an item writes carTypeIndex and carTypeId back into
 * MapTripFragment, restyles every child to mark the chosen one and then calls queryCarModel, so
 * the fragment's fields are set before that query runs. Failures other than code 600 show the
 * error and retry views and disable ordering.
 */
package com.lanberio.user.ui.trip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.lanberio.user.R
import com.lanberio.user.network.entity.CarPrice

import org.jetbrains.anko.textColorResource

/**
 * Fills ll_type with one view per car model; a tap selects it and asks for the supplying units.
 */
class CarTypeRequest(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment,
        private val owner: Fragment
) : ResultDataSubscriber<ArrayList<CarPrice>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<CarPrice>?) {
        fragment.dismissDialog()
        val root = tripFragment.requireView()
        val llType = root.findViewById<ViewGroup>(R.id.ll_type)
        // Clearing first keeps a repeated response from adding duplicate items, and it also drops
        // any earlier selection styling.
        llType.removeAllViews()
        root.findViewById<View>(R.id.tv_error).gone()
        root.findViewById<View>(R.id.tv_retry).gone()
        val list = data ?: arrayListOf()
        // With no car model the special order cannot be placed.
        if (list.isEmpty()) root.findViewById<View>(R.id.tv_empty).visible() else root.findViewById<View>(R.id.tv_empty).gone()
        root.findViewById<View>(R.id.tv_action_special).isEnabled = list.isNotEmpty()
        // Each item is inflated against ll_type without being attached and is added at the end of
        // the loop body, so child positions always equal list indexes.
        list.forEachIndexed { index, carPrice ->
            val item = owner.layoutInflater.inflate(R.layout.item_car_type, llType, false)
            item.findViewById<SimpleDraweeView>(R.id.iv_icon).setImageURI(carPrice.img)
            item.findViewById<TextView>(R.id.tv_name).text = carPrice.name
            // An empty amount shows no price; otherwise an amount of "35", for example, shows as
            // 约35元.
            item.findViewById<TextView>(R.id.tv_price).text = if (carPrice.amount.isEmpty()) "" else "约${carPrice.amount}元"
            item.setOnClickListener {
                // Both fields are written before queryCarModel at the end of this listener, so the
                // query uses the new choice.
                tripFragment.carTypeIndex = index
                tripFragment.carTypeId = carPrice.id
                for (i in 0 until llType.childCount) {
                    llType.getChildAt(i).isSelected = i == index
                    llType.getChildAt(i).findViewById<TextView>(R.id.tv_name).textColorResource =
                            if (i == index) R.color.colorPrimary else R.color.textColor
                }
                tripFragment.queryCarModel()
            }
            llType.addView(item)
        }
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        // 600: login expired, clear the stored session and log in again
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            super.onError(code, msg)
            // tv_retry asks again through getCarType().
            val root = tripFragment.requireView()
            root.findViewById<View>(R.id.tv_empty).gone()
            root.findViewById<View>(R.id.tv_error).visible()
            root.findViewById<View>(R.id.tv_retry).visible()
            root.findViewById<View>(R.id.tv_action_special).isEnabled = false
        }
    }

}
