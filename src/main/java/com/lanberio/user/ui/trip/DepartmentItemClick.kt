/*
 * Handles a row click in MapTripFragment's department list. Only a department whose isHasCar is 0
 * can be chosen: its row is marked checked and its affiliatedUnitType is copied into the fragment.
 * A department with carpooling "1" while tv_accept_pin is not selected first shows a TipDialog. OK
 * selects the toggle and the row, then places the order. Cancel places the order without changing
 * the selection. Rows with any other isHasCar value do nothing.
 */
package com.lanberio.user.ui.trip

import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf

import com.lanberio.user.R
import com.lanberio.user.dialog.TipDialog

internal class DepartmentItemClick(private val tripFragment: MapTripFragment) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        // The position indexes tripFragment.department directly, so it must lie within that list.
        val department = tripFragment.department[position]
        if (department.isHasCar == 0) {
            // only a carpool seat is left: ask the user to accept carpooling first
            if (department.carpooling == "1") {
                if (!tripFragment.requireView().findViewById<TextView>(R.id.tv_accept_pin).isSelected) {
                    val dialog = TipDialog()
                    dialog.arguments = bundleOf("msg" to "当前暂无可用车辆，剩余一辆可拼车，是否接受拼车？")
                    dialog.callback = object : TipDialog.OnClickCallback {
                        override fun onCancel() {
                            tripFragment.makeOrder()
                        }

                        override fun onOk() {
                            tripFragment.requireView().findViewById<TextView>(R.id.tv_accept_pin).isSelected = true
                            tripFragment.departmentAdapter.check = position
                            tripFragment.departmentAdapter.notifyDataSetChanged()
                            tripFragment.affiliatedUnitType = department.affiliatedUnitType
                            tripFragment.makeOrder()
                        }

                    }
                    // Returning here keeps the row unselected for now; it is selected only in
                    // onOk.
                    dialog.show(tripFragment.childFragmentManager, "no")
                    return
                }

            }
            tripFragment.departmentAdapter.check = position
            tripFragment.departmentAdapter.notifyDataSetChanged()
            tripFragment.affiliatedUnitType = department.affiliatedUnitType
        }
    }

}
