/*
 * Shows a centered dialog with a banner of Message pages passed in the "data" argument and a row
 * of indicator dots, one per page. The index field remembers which dot is highlighted, so each
 * page change repaints only the old and new dots. Taps on a page go to AdClickListener, and the
 * close icon dismisses the dialog.
 */
package com.lanberio.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.lanberio.user.R
import com.lanberio.user.network.entity.Message
import com.lanberio.user.ui.trip.AdClickListener
import com.lanberio.user.ui.trip.adapter.AdsAdapter
import com.youth.banner.listener.OnPageChangeListener

import kotlinx.android.synthetic.main.dialog_banner.*
import kotlinx.android.synthetic.main.item_indicator.view.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BannerDialog : DialogFragment() {
    /**
     * A missing argument yields an empty list, which gives a banner with no pages and no indicator
     * dots.
     */
    private val datas: ArrayList<Message> by lazy {
        arguments?.getParcelableArrayList<Message>("data") ?: arrayListOf()
    }
    /**
     * Child position in ll_indicator of the dot now drawn as current; it starts at 0 to match the
     * first dot highlighted during setup.
     */
    private var index = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_banner, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns off automatic paging, so pages change only when the user swipes.
        banner.isAutoLoop(false)
        (banner as com.youth.banner.Banner<Message, AdsAdapter>).setAdapter(AdsAdapter(datas))
        // Adds one dot per item, in the same order as the pages, and highlights only the first.
        for (i in 0 until datas.size) {
            val view = layoutInflater.inflate(R.layout.item_indicator, null)
            if (i == 0) {
                view.tv_item.backgroundResource = R.drawable.indicator_current
            }
            ll_indicator.addView(view)
        }
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swiping from page 0 to page 2 resets dot 0 to normal, marks dot 2 as current and
            // stores 2 in index.
            override fun onPageSelected(position: Int) {
                ll_indicator.getChildAt(index).tv_item.backgroundResource = R.drawable.indicator_normal
                ll_indicator.getChildAt(position).tv_item.backgroundResource = R.drawable.indicator_current
                index = position
            }
        })
        (banner as com.youth.banner.Banner<Message, AdsAdapter>).setOnBannerListener(AdClickListener(requireActivity()))
        iv_close.setOnClickListener {
            dismiss()
        }
    }
}
