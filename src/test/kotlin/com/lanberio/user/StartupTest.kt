/*
 * Covers the first launch's branches off the happy path. Disagreeing finishes the splash with
 * isAgree unset and nothing started. A denied location permission, no last known fix and a fix in
 * a city that is not served must each toast their message, then still reach MainActivity with no
 * open city and a city dialog. An agreement answer of 500 closes the splash, while an empty
 * open-city answer of 200 still reaches main.
 */
package com.lanberio.user

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.dialog.UserRuleDialog
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The first launch's branches off the happy path (StartTest). */
class StartupTest : AppTest() {
    @Test
    fun disagreeingClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHost.settle { AppHost.dialog(splash, "rule") != null }
        val rule = AppHost.dialog(splash, "rule") as UserRuleDialog
        rule.dialog!!.findViewById<View>(R.id.tv_disagree).performClick()
        AppHost.settle(2500)
        assertTrue(splash.isFinishing)
        assertFalse(SPUtils.instance().getBoolean("isAgree"))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** Denied permission, no fix, a city not served: each is told and the start goes on to main with no open city. */
    @Test
    fun noOpenCityLocatedStillReachesMain() {
        // Marks the agreement as accepted and the first launch as done, so the splash skips the
        // rule dialog and goes on to locating.
        SPUtils.instance().put("isAgree", true).put("first_launch", false).apply()
        val app = RuntimeEnvironment.getApplication()
        val lm = app.getSystemService(LocationManager::class.java)
        val cases = listOf<Pair<String, () -> Unit>>(
            "没有定位权限" to { shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION) },
            "定位失败" to {
                // After AppHost.device() has set the device up, the GPS provider's last known
                // location is set to null, leaving no fix.
                AppHost.device()
                shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
            },
            // Shanghai, a city the backend does not serve
            "当前城市未开通" to { AppHost.device(31.2304, 121.4737) })
        // The cases run in the listed order within one test, so each case's device() starts from
        // whatever the case before it left.
        for ((told, device) in cases) {
            device()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            if (told == "没有定位权限") {
                AppHost.settle { shadowOf(splash).lastRequestedPermission != null }
                val asked = shadowOf(splash).lastRequestedPermission
                // The permission request is answered as denied by hand, with the request code and
                // permissions the splash asked for.
                splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_DENIED))
                // Reading nextStartedActivity removes it from Robolectric's queue.
                shadowOf(splash).nextStartedActivity // the system's permission screen
            }
            assertTrue(told, AppHost.settle { ShadowToast.getTextOfLatestToast() == told })
            val main = AppHost.next(splash) as MainActivity
            AppHost.settle(500)
            assertFalse(told, main.isOpen())
            // the main screen asks for a city
            assertNotNull(told, AppHost.dialog(main, "city"))
            // The splash finishes itself after starting main in every case.
            assertEquals(told, true, splash.isFinishing)
        }
    }

    /** A failed agreement text closes the app; an open-city answer with no data still goes on to main. */
    @Test
    fun failedAgreementClosesEmptyCityAnswerReachesMain() {
        // The agreement request answers code 500, so the first splash closes on the 服务器繁忙 toast
        // without starting anything.
        AppHost.control("stub/answer", "path" to "base/agreement/queryByType", "code" to 500)
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(AppHost.settle { first.isFinishing })
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(first).nextStartedActivity)
        // The agreement is then treated as accepted, and openCity answers 200 with no data.
        SPUtils.instance().put("isAgree", true).put("first_launch", false).apply()
        AppHost.control("stub/answer", "path" to "base/openCity/openCity", "code" to 200)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse((AppHost.next(splash) as MainActivity).isOpen())
    }
}
