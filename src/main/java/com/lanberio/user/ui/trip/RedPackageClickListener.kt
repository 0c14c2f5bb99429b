/*
 * Opens SetRedPackageDialog on click. When the user confirms, the chosen amount is stored in
 * fragment.tipMoney and written into tv_tips through a %d format string.
 */
package com.lanberio.user.ui.trip

import android.view.View
import android.widget.TextView

import com.lanberio.user.R
import com.lanberio.user.dialog.SetRedPackageDialog

internal class RedPackageClickListener(private val fragment: MapTripFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // fragmentManager!! requires the fragment to be attached when the click arrives.
        SetRedPackageDialog().apply {
            callback = object : SetRedPackageDialog.Callback {
                override fun onOk(money: Int) {
                    // tipMoney is set before formatting, so the label shows the stored value.
                    fragment.tipMoney = money
                    fragment.requireView().findViewById<TextView>(R.id.tv_tips).text = String.format("小费%d元", fragment.tipMoney)
                }
            }
        }.show(fragment.fragmentManager!!, "red")
    }

}
