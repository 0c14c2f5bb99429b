/*
 * Shows one guide image per page and, for pages created with the flag set, a next button that
 * makes the hosting GuideActivity advance. newInstance stores both values in the arguments, which
 * the lazy fields read once the view exists.
 */
package com.lanberio.user.ui

import android.os.Bundle
import android.view.View
import cn.sinata.xldutils.fragment.BaseFragment
import com.lanberio.user.R
import kotlinx.android.synthetic.main.fragment_guide.*
import org.jetbrains.anko.bundleOf

class GuideFragment : BaseFragment() {

    companion object {
        fun newInstance(imgRes: Int, showBtn: Boolean)
                = GuideFragment().apply {
            arguments = bundleOf("img" to imgRes, "showBtn" to showBtn)
        }
    }

    /**
     * Null when no arguments were set, in which case onViewCreated passes resource 0 to the image
     * view.
     */
    private val img by lazy { arguments?.getInt("img") }
    private val showBtn by lazy { arguments?.getBoolean("showBtn", false) }

    override fun contentViewId() = R.layout.fragment_guide

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_guide.setImageResource(img ?: 0)
        tv_next.run {
            visibility = if (showBtn == true) View.VISIBLE else View.GONE
        }
    }

    override fun onFirstVisibleToUser() {
        tv_next.setOnClickListener {
            (activity as GuideActivity).next()
        }
    }
}
