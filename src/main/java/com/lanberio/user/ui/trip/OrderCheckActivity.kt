/*
 * Hosts three tabs of OrderCheckFragment, created with indexes 0, 1 and 2. These line up one to
 * one with the titles all, pending review and reviewed. Each time a page is selected, that page's
 * fragment is told to refresh.
 */
package com.lanberio.user.ui.trip

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order.*

class OrderCheckActivity : TransparentStatusBarActivity() {
    // The order must match the fragment indexes added in initView, since the tabs pair titles and
    // fragments by position.
    private val titles = arrayOf("全部", "待审核", "已审核")
    private val fragments = arrayListOf<Fragment>()

    override fun setContentView(): Int {
        return R.layout.activity_order
    }

    override fun initClick() {

    }

    override fun initView() {
        setTitle("审核订单")
        // All fragments have to be added before setViewPager, which receives the same list.
        fragments.add(OrderCheckFragment.newInstance(0))
        fragments.add(OrderCheckFragment.newInstance(1))
        fragments.add(OrderCheckFragment.newInstance(2))
        tab_type.setViewPager(view_pager, titles, this, fragments)
        // A limit equal to the page count (3) keeps every fragment alive while the user switches
        // tabs.
        view_pager.offscreenPageLimit = fragments.size
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The cast holds because only OrderCheckFragment instances are put into the list.
            override fun onPageSelected(position: Int) {
                (fragments[position] as OrderCheckFragment).refresh()
            }

        })
    }
}
