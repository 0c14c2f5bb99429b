/*
 * Shows the user's order lists as five TripOrderFragment pages under a tab bar, each page made for
 * one order type. All pages are created at once and kept alive, and the "index" extra picks the
 * first tab shown. Activity results below 0x10000 are passed to every page so each page can react
 * to them.
 */
package com.lanberio.user.ui.mine

import android.content.Intent
import androidx.fragment.app.Fragment
import com.lanberio.user.R
import com.lanberio.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order.*

/**
 * The user's orders, one tab per kind; "index" picks the tab shown first (1 is the charter list).
 */
class OrderActivity : TransparentStatusBarActivity() {
    // Titles and fragments are matched by position, so a new kind must be added to both lists at
    // the same place.
    private val titles = arrayOf("专车", "包车", "出租车", "跨城", "物流")
    private val fragments = arrayListOf<Fragment>()

    override fun setContentView(): Int = R.layout.activity_order

    override fun initView() {
        setTitle("我的订单")
        // Pages in the same order as titles.
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_SPECIAL))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_CHARTER))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_TAXI))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_CROSS))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_LOGISTICS))
        tab_type.setViewPager(view_pager, titles, this, fragments)
        // The limit equals the page count, so every page stays loaded while the user switches tabs
        // and can receive the forwarded results.
        view_pager.offscreenPageLimit = fragments.size
        // The value is 0 when no "index" extra is given, which opens the first tab.
        tab_type.currentTab = intent.getIntExtra("index", 0)
    }

    override fun initClick() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Screens a page opens itself answer that page through the fragment manager (with request
        // codes of 0x10000 and up); results of screens opened for this activity go to every page.
        if (requestCode < 0x10000)
            fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
