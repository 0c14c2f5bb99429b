/*
 * Follows a clean first launch. The splash waits for the agreement dialog, agreeing opens the
 * guide, and tapping next on its third page opens the main screen. AppHost.snap draws each screen
 * and answers its texts, which let the main screen be checked for 成都.
 */
package com.lanberio.user

import com.lanberio.user.dialog.UserRuleDialog
import com.lanberio.user.ui.GuideActivity
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import kotlinx.android.synthetic.main.fragment_guide.view.*

/** The start: the app from its launcher through its first launch to the main screen, each screen drawn to a PNG. */
class StartTest : AppTest() {
    @Test
    fun firstLaunchReachesMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHost.settle { AppHost.dialog(splash, "rule") != null }
        val rule = AppHost.dialog(splash, "rule") as UserRuleDialog
        AppHost.snap(rule.dialog!!.window!!.decorView, "1-agreement")
        rule.dialog!!.findViewById<android.view.View>(R.id.tv_agree).performClick()
        val guide = AppHost.next(splash) as GuideActivity
        AppHost.snap(guide.window.decorView, "2-guide")
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        // The page is found as the resumed fragment whose tv_next is shown, not by its position;
        // the half-second wait lets the pager bring it up.
        pager.currentItem = 2
        AppHost.settle(500)
        val page = guide.supportFragmentManager.fragments.first { it.isResumed && it.view?.tv_next?.isShown == true }
        page.view!!.tv_next.performClick()
        val main = AppHost.next(guide) as MainActivity
        // Three seconds for main's start-up loads before its texts are read.
        AppHost.settle(3000)
        val texts = AppHost.snap(main.window.decorView, "3-main")
        assertTrue(texts.toString(), texts.any { it.contains("成都") })
        // the city's pop-up ads
        AppHost.snap(AppHost.dialog(main, "ads")!!.dialog!!.window!!.decorView, "4-ads")
    }
}
