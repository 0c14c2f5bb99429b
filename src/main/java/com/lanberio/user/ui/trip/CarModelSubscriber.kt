/*
 * Handles the department list request for MapTripFragment and updates that fragment's list and
 * selection state. Both outcomes first dismiss the loading dialog on the given fragment. Success
 * replaces the list, clears the selection and hides the cl_no_car panel. An error other than code
 * 600 runs the base error handling and shows that panel instead.
 */
package com.lanberio.user.ui.trip

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.lanberio.user.R
import com.lanberio.user.network.entity.Department

class CarModelSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val tripFragment: MapTripFragment
) : ResultDataSubscriber<ArrayList<Department>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Department>?) {
        fragment.dismissDialog()
        // The contents are replaced in place rather than by assigning a new list. A null payload
        // leaves the list empty.
        tripFragment.department.clear()
        tripFragment.department.addAll(data ?: emptyList())
        // Before the redraw, check is reset to -1 and affiliatedUnitType to 3, so no index or type
        // from the previous list carries over. DepartmentItemClick later overwrites both from the
        // tapped row.
        tripFragment.departmentAdapter.check = -1
        tripFragment.affiliatedUnitType = 3
        tripFragment.departmentAdapter.notifyDataSetChanged()
        tripFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_no_car).gone()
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
            // The panel is only shown here; a later successful load hides it again.
            tripFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_no_car).visible()
        }
    }

}
