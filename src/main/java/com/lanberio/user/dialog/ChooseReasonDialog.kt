/*
 * Shows a bottom dialog for picking a trip reason from a grid, entering detail text and listing up
 * to four passengers, then reports the result through a callback. The caller passes the reason
 * list and any earlier choices as fragment arguments under "data", "name", "phone", "checked" and
 * "content". The reason list fills the items list and backs a ReasonAdapter whose checked index
 * marks the selected reason. The first passenger row (layout_p1) is fixed, and extra rows are
 * added to ll_passenger through AddPassengerDialog. On confirm, each phone number and the reason
 * and content are checked before the callback receives the reason id and name, the content and a
 * JSON passenger list.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.google.gson.Gson
import com.lanberio.user.R
import com.lanberio.user.network.entity.CarPrice
import com.lanberio.user.network.entity.PassengerInfo
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.trip.adapter.ReasonAdapter
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * The reason items are copied from the "data" argument in onViewCreated, and the adapter shares
 * the same list, so adding to items changes what the grid shows.
 */
class ChooseReasonDialog : DialogFragment() {
    private val items = arrayListOf<CarPrice>()
    private val adapter: ReasonAdapter by lazy {
        ReasonAdapter(items)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reason, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the frame-less Dialog theme
        // applies to it.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this point, so it can be made full width, sized to its
        // content and pinned to the bottom of the screen.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created lazily over this same list, so the items must be added before
        // checked or the adapter are used.
        items.addAll(arguments?.getParcelableArrayList("data") ?: arrayListOf())
        // The first passenger row hides its remove icon, so this passenger can't be removed and
        // the list always has at least one entry.
        val ivRemove = requireView().findViewById<View>(R.id.layout_p1).findViewById<ImageView>(R.id.iv_remove)
        ivRemove.invisible()
        // With no "name" argument, the first row is filled from the host's userInfo, so the host
        // activity must be a MainActivity or the cast throws.
        var name = arguments?.getString("name") ?: ""
        if (name.isEmpty()) {
            val user = (requireActivity() as MainActivity).userInfo
            requireView().findViewById<View>(R.id.layout_p1).findViewById<TextView>(R.id.tv_name).setText(user?.nickName)
            requireView().findViewById<View>(R.id.layout_p1).findViewById<EditText>(R.id.et_phone).setText(user?.phone)
        } else {
            requireView().findViewById<View>(R.id.layout_p1).findViewById<TextView>(R.id.tv_name).setText(name)
            requireView().findViewById<View>(R.id.layout_p1).findViewById<EditText>(R.id.et_phone).setText(arguments?.getString("phone"))
        }
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            val llPassenger = requireView().findViewById<LinearLayout>(R.id.ll_passenger)
            // ll_passenger holds only the added rows, so three children plus the fixed first row
            // give the limit of four passengers.
            if (llPassenger.childCount==3){
                myToast("最多添加4位出行人")
                return@setOnClickListener
            }

            val d = AddPassengerDialog()
            d.setCallback(object : AddPassengerDialog.Callback {
                override fun onOk(name: String, phone: String) {
                    // Duplicates are detected by phone number only, first against the fixed row
                    // and then against every added row, and a match shows a toast and adds
                    // nothing.
                    if (requireView().findViewById<View>(R.id.layout_p1).findViewById<EditText>(R.id.et_phone).text.toString() == phone) {
                        myToast("联系人${name}(${phone})已经在出行人员中")
                        return
                    }
                    val passengers = requireView().findViewById<LinearLayout>(R.id.ll_passenger)
                    for (i in 0 until passengers.childCount) {
                        val view = requireView().findViewById<LinearLayout>(R.id.ll_passenger).getChildAt(i)
                        val p = view.findViewById<EditText>(R.id.et_phone)
                        if (p.text.toString() == phone) {
                            myToast("联系人${name}(${phone})已经在出行人员中")
                            return
                        }
                    }

                    val itemView = layoutInflater.inflate(R.layout.item_add_passenger, null)
                    requireView().findViewById<LinearLayout>(R.id.ll_passenger).addView(itemView)
                    val tvNum = requireView().findViewById<TextView>(R.id.tv_passenger_num)
                    // The shown count is the number of added rows plus one for the fixed row, so
                    // two added rows display 3.
                    tvNum.text = String.format("出行人数%d", requireView().findViewById<LinearLayout>(R.id.ll_passenger).childCount + 1)
                    val tvName = itemView.findViewById<TextView>(R.id.tv_name)
                    tvName.text = name
                    val etPhone = itemView.findViewById<EditText>(R.id.et_phone)
                    etPhone.setText(phone)
                    val ivRemove = itemView.findViewById<ImageView>(R.id.iv_remove)
                    // Removing a row recomputes the count from the remaining children, so it stays
                    // in step with ll_passenger.
                    ivRemove.setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.ll_passenger).removeView(itemView)
                        val tvNum = requireView().findViewById<TextView>(R.id.tv_passenger_num)
                        tvNum.text = String.format("出行人数%d", requireView().findViewById<LinearLayout>(R.id.ll_passenger).childCount + 1)
                    }
                }

            })
            d.showAllowingStateLoss(childFragmentManager, "add")
        }
        // The selection is the index of the item whose id equals the "checked" argument. If no id
        // matches, or the arguments are missing, indexOf returns -1 and nothing is selected. A
        // missing key reads as 0, which only selects an item whose id is 0.
        adapter.checked = items.map { it.id }.indexOf(arguments?.getInt("checked", 0))
        val content = arguments?.getString("content")
        requireView().findViewById<EditText>(R.id.et_content).setText(content)

        requireView().findViewById<RecyclerView>(R.id.rv_reason).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_reason).adapter = adapter
        // With empty content, tv_count keeps its layout text until the user types.
        if (!content.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_count).text = String.format("%d/50", content.length)
        }
        // Any click moves the selection, and the full refresh redraws every cell so the earlier
        // highlight is cleared.
        adapter.setOnItemClickListener { view, position ->
            adapter.checked = position
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            // The counter is rebuilt from the field's current text on each change, so 12
            // characters show "12/50". Clearing the field shows "0/50".
            override fun afterTextChanged(s: Editable?) {
                val c = requireView().findViewById<EditText>(R.id.et_content)
                if (!c.text.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_count).text = String.format("%d/50", c.text.length)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_count).text = String.format("%d/50", 0)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        requireView().findViewById<TextView>(R.id.tv_action).onClick {
            // Checks run in order: the fixed passenger's phone, then each added row in display
            // order, then the reason, then the content. The first failure shows a toast and
            // returns without dismissing, so the user can correct it.
            val phone = requireView().findViewById<View>(R.id.layout_p1).findViewById<EditText>(R.id.et_phone).text.toString()
            val name = requireView().findViewById<View>(R.id.layout_p1).findViewById<TextView>(R.id.tv_name).text.toString()
            if (!phone.isValidPhone()) {
                myToast("乘客“${name}”的手机号有误")
                return@onClick
            }
            val ret = arrayListOf<PassengerInfo>()
            // The fixed passenger goes in first, so the JSON list keeps the on-screen order. The
            // name is passed for both of the first two constructor arguments.
            ret.add(PassengerInfo(name, name, phone))
            val passengers = requireView().findViewById<LinearLayout>(R.id.ll_passenger)
            for (i in 0 until passengers.childCount) {
                val p = requireView().findViewById<LinearLayout>(R.id.ll_passenger).getChildAt(i).findViewById<EditText>(R.id.et_phone).text.toString()
                val name = requireView().findViewById<LinearLayout>(R.id.ll_passenger).getChildAt(i).findViewById<TextView>(R.id.tv_name).text.toString()
                if (!p.isValidPhone()) {
                    myToast("乘客“${name}”的手机号有误")
                    return@onClick
                }
                ret.add(PassengerInfo(name, name, p))
            }

            val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
            if (adapter.checked == -1) {
                myToast("请选择事由")
                return@onClick
            }
            if (content.isEmpty()) {
                myToast("请填写具体内容")
                return@onClick
            }
            // Indexing is in range here because checked is not -1 and comes from either a grid
            // position or indexOf over the same items.
            val carPrice = items[adapter.checked]
            // Gson turns the PassengerInfo list into a JSON array string. If no callback was set,
            // confirming only dismisses the dialog.
            callback?.onOk(carPrice.id, carPrice.name, content, Gson().toJson(ret))
            this.dismissAllowingStateLoss()
        }
    }

    /**
     * Set through setCallback before showing the dialog. It is not saved with the fragment state,
     * so a re-created dialog has no callback.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(id: Int, name: String, content: String, userList: String)
    }
}
