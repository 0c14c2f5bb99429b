/*
 * All values come from the arguments. "money" and the chosen coupon give the amount due, "balance"
 * decides whether paying from balance is allowed, and "id"/"type" are passed to
 * HttpManager.queryCoupon when the coupon row opens. The shared state is the coupons list together
 * with couponAdapter.checkedPosition. checkedCoupon reads both, and every change to either is
 * followed by showMoney, so the price, the coupon label and the balance button always match. The
 * pending request is kept in disposable, which is disposed before each new load and in
 * onDestroyView.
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
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Coupon
import com.lanberio.user.ui.trip.adapter.CouponAdapter

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.dialog_pay.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Bottom sheet choosing how to pay "money": way 1 WeChat mini program, 2 Alipay, 3 balance ("balance"). For an order
 * fare ("id", "type"; not "isCancel", not "isLogistics") with "coupon" usable coupons, one coupon may be picked; onOk
 * then gets its id, else 0. The caller dismisses it after onOk.
 */
class PayDialog : DialogFragment() {
    private var callback: Callback? = null
    /**
     * Filled only by loadCoupons; its indexes match couponAdapter.checkedPosition.
     */
    private val coupons = ArrayList<Coupon>()
    /**
     * The adapter is created lazily once and wraps this same coupons list, so clearing or
     * refilling the list is enough before notifying it.
     */
    private val couponAdapter by lazy { CouponAdapter(coupons) }
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val couponCount = args.getInt("coupon")
        // The dialog may be shown again with new arguments, so the coupon choice starts over.
        coupons.clear()
        couponAdapter.checkedPosition = -1
        rv_coupon.layoutManager = LinearLayoutManager(requireContext())
        rv_coupon.adapter = couponAdapter
        // The list stays hidden until a coupon load succeeds.
        rv_coupon.gone()
        // Tapping the checked coupon again sets -1 (unchecked), and tapping another moves the
        // check, so at most one coupon is ever chosen.
        couponAdapter.setOnItemClickListener { _, position ->
            couponAdapter.checkedPosition = if (couponAdapter.checkedPosition == position) -1 else position
            couponAdapter.notifyDataSetChanged()
            showMoney()
        }
        // Coupons are offered only for an ordinary fare that has at least one usable coupon; when
        // "isCancel" or "isLogistics" is true, the row is hidden.
        if (!args.getBoolean("isCancel") && !args.getBoolean("isLogistics") && couponCount > 0) {
            tv_coupon.visible()
            tv_coupon.setOnClickListener {
                // The row works as a toggle. A visible list is hidden; a hidden one is fetched
                // again each time, which also clears the current choice.
                if (rv_coupon.visibility == View.VISIBLE) rv_coupon.gone() else loadCoupons(args.getInt("id"), args.getInt("type"))
            }
        } else {
            tv_coupon.gone()
        }
        rg_way.check(R.id.rb_wx)
        showMoney()
        iv_close.setOnClickListener {
            callback?.onClose()
            dismiss()
        }
        tv_action.setOnClickListener {
            // Maps the checked radio button to the way code sent to onOk; 0 means no button is
            // checked.
            val way = when (rg_way.checkedRadioButtonId) {
                R.id.rb_wx -> 1
                R.id.rb_ali -> 2
                R.id.rb_balance -> 3
                else -> 0
            }
            if (way == 0) {
                myToast("请选择支付方式")
                return@setOnClickListener
            }
            // With nothing checked, getOrNull(-1) returns null and couponId is 0.
            callback?.onOk(way, checkedCoupon()?.id ?: 0)
        }
    }

    /**
     * Through getOrNull, -1 or a position that no longer exists after a reload gives null instead
     * of throwing.
     */
    private fun checkedCoupon() = coupons.getOrNull(couponAdapter.checkedPosition)

    /**
     * Shows the amount due after the chosen coupon; balance can pay only when it covers that amount.
     */
    private fun showMoney() {
        val args = arguments ?: Bundle()
        val coupon = checkedCoupon()
        // The result is never below zero. For example, money 30.0 with a 50.0 coupon gives 0.0,
        // not -20.0, and a 5.0 coupon gives 25.0.
        val due = Math.max(0.0, args.getDouble("money") - (coupon?.money ?: 0.0))
        val balance = args.getDouble("balance")
        tv_money.text = String.format("¥%.2f", due)
        // With no coupon chosen, the label shows the count from the "coupon" argument, not the
        // size of the loaded list.
        tv_coupon.text = if (coupon == null) String.format("%d张优惠券可用", args.getInt("coupon")) else String.format("优惠券 -¥%.2f", coupon.money)
        // A cancellation fee (OrderDetailActivity, state 12) comes without "balance": the server then decides.
        val known = args.containsKey("balance")
        rb_balance.text = if (known) String.format("余额支付（可用余额¥%.2f）", balance) else "余额支付"
        // For example, balance 20.0 against 25.0 due disables the option. If it was checked, way 1
        // is checked instead, so the user can't confirm a way that can't pay.
        rb_balance.isEnabled = !known || balance >= due
        if (!rb_balance.isEnabled && rb_balance.isChecked) rg_way.check(R.id.rb_wx)
    }

    private fun loadCoupons(id: Int, type: Int) {
        // Disposing first stops an older, slower reply from overwriting a newer one.
        disposable?.dispose()
        disposable = HttpManager.queryCoupon(id, type, 1).defaultScheduler().subscribe({
            // Only code 200 replaces the list, and null data leaves it empty. Any other code just
            // shows the server message and keeps the old list.
            if (it.code == 200) {
                coupons.clear()
                it.data?.let { list -> coupons.addAll(list) }
                // Reset because the old position may not exist in the new list.
                couponAdapter.checkedPosition = -1
                couponAdapter.notifyDataSetChanged()
                rv_coupon.visible()
                showMoney()
            } else {
                myToast(it.msg.orEmpty())
            }
        }, {
            myToast("优惠券加载失败")
        })
    }

    override fun onDestroyView() {
        // Disposing here stops a late reply from touching rv_coupon after the view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(way: Int, couponId: Int)
        fun onClose()
    }
}
