/*
 * Shows a bottom-anchored dialog where the user picks a reservation time on three linked wheels
 * (date, hour, minute), with the earliest choice six minutes after the dialog was created, and
 * returns it through Callback. setDay fills the date wheel once. setHour and setMin rebuild the
 * later wheels and must run in that order, because setMin reads the hour wheel's reset selection.
 * Changing the date rebuilds both hours and minutes, and changing the hour rebuilds minutes.
 * Confirm builds a display string and a "year-MM-dd HH:mm:00" string, passes both to the callback
 * and dismisses.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.toTime
import com.lanberio.user.R
import kotlinx.android.synthetic.main.dialog_time_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class ChooseReserveTimeDialog : DialogFragment() {

    /**
     * Fixed once per instance, so every wheel limit is measured from this one instant: now plus
     * 360000 ms.
     */
    private var startTime: Long = System.currentTimeMillis() + 6 * 60 * 1000
    /**
     * Number of days after startTime that can be offered. It is 30 with no arguments bundle, and 0
     * if a bundle lacks "max", because Bundle.getInt defaults to 0.
     */
    private val max by lazy {
        arguments?.getInt("max")?.toLong() ?: 30L
    }
    private val title by lazy {
        arguments?.getString("title")
    }

    interface Callback {
        fun onOk(s: String, formatS: String)
    }

    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_time_wheel, container, false)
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
        if (title.isNullOrEmpty()) {
            // The 16-size bold span covers only the six-character heading, leaving the hint suffix
            // plain.
            tv_title.text =
                SpanBuilder("选择用车时间(上下滑动选择)").size(0, 6, 16).bold(0, 6).build()
        } else {
            // The span length follows the custom title, so only the title part is enlarged and
            // bolded.
            tv_title.text = SpanBuilder("$title(上下滑动选择)").size(0, title!!.length, 16).bold(0, title!!.length).build()
        }
        // Only wheels 1 to 3 are used.
        wv_4.gone()
        wv_5.gone()
        // The order matters: setHour and setMin read the selections reset by the call before them.
        setDay()
        setHour()
        setMin()
        wv_1.setOnWheelViewListener { _, _ ->
            setHour()
            setMin()
        }
        wv_2.setOnWheelViewListener { _, _ ->
            setMin()
        }

        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_action.setOnClickListener {
            // Calendar.MONTH counts from zero, hence the +1.
            val month = Calendar.getInstance().get(Calendar.MONTH) + 1
            // Example: date item "05月03日", hour "14点" and minute "07分" with current month 5 give
            // "year-05-03 14:07:00". The first two characters of the date item are its month.
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // 所选月份小于当前月份时视为明年
            val formatS = "${if (wv_1.seletedItem.substring(0, 2).toInt() < month) (year + 1) else year}-" +
                    wv_1.seletedItem.replace("月", "-")
                        .replace("日", " ") +
                    wv_2.seletedItem.replace("点", ":") +
                    wv_3.seletedItem.replace("分", "") +
                    ":00"
            // The first argument keeps the wheel's own date text, for example "05月03日14:07".
            callback?.onOk(
                wv_1.seletedItem
                    .plus(wv_2.seletedItem.replace("点", ":"))
                    .plus(wv_3.seletedItem.replace("分", ""))
                ,
                formatS
            )
            dismiss()
        }
    }

    /**
     * 日期列表，起始时间已过当天23:56则从次日开始
     */
    private fun setDay() {
        // Example with max 30: a start before today's 23:56 gives 31 dates (offsets 0..30),
        // otherwise 30 dates (1..30). Each date is startTime plus n×86400000 ms.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 56)
        val timeInMillis = calendar.timeInMillis
        wv_1.items = (if (startTime < timeInMillis) 0L..max else 1L..max).map {
            startTime.plus(it * 24 * 60 * 60 * 1000).toTime("MM月dd日")
        }
        wv_1.seletion = 0
    }

    /**
     * Hours are limited only on the first date. With a start at 14:07, the list is 14..23 (10
     * items); any later date gets 0..23.
     */
    private fun setHour() {
        val i =
            if (wv_1.seletedIndex == 0) Integer.parseInt(
                startTime.toTime("HH")
            ) else 0
        wv_2.items = (i..23).map {
            "%02d点".format(it)
        }
        wv_2.seletion = 0
    }

    /**
     * Minutes start at startTime's minute only when both the first date and the first hour are
     * selected. For 14:07 that gives 07..59 (53 items).
     */
    private fun setMin() {
        wv_3.items =
            if (wv_1.seletedIndex == 0 && wv_2.seletedIndex == 0) {
                val startMinute = Integer.parseInt(startTime.toTime("mm"))
                (startMinute..59).map {
                    "%02d分".format(it)
                }
            } else {
                (0..59).map {
                    "%02d分".format(it)
                }
            }
        wv_3.seletion = 0
    }

    /**
     * If no callback is set, confirm only dismisses the dialog.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
