/*
 * Follows TripActivity while the backend moves a taxi order. With the socket online, each control
 * call changes the order's state or driver position, and the test waits for the message text,
 * driver card and map markers to follow, until state 7 opens the detail with RESULT_OK. Two more
 * tests cancel from this screen: a taken order's cancel fee is then paid from balance in the
 * detail, and a charter opened with type 6 turns to 已取消.
 */
package com.lanberio.user

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.TextureMapView
import com.lanberio.user.Trips.click
import com.lanberio.user.Trips.text
import com.lanberio.user.Trips.until
import com.lanberio.user.ui.trip.OrderDetailActivity
import com.lanberio.user.ui.trip.TripActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** TripActivity: a booked order followed live through the socket, cancelled, and ended in its detail. */
class TripTest : AppTest() {
    @Before
    fun forgetScreens() = Trips.forgetScreens()

    @Test
    fun tripFollowsTheOrderLiveAndEndsInItsDetail() {
        AppHost.login()
        // Goes online before booking, so this order's frames reach the open trip screen.
        Trips.online()
        val id = Trips.book()
        val trip = Trips.open(TripActivity::class, "id" to id, "type" to 2).get()
        val map = trip.findViewById<TextureMapView>(R.id.mapView).map
        until { text(trip, R.id.tv_msg).contains("寻找司机") }
        Trips.move(id, 2)
        until { text(trip, R.id.tv_msg).contains("司机正在赶来") && text(trip, R.id.tv_name).contains("师傅") }
        // Three markers once a driver is assigned; after reassignment two remain, with the driver
        // card hidden.
        until { map.mapScreenMarkers.size == 3 } // the driver where trippingInfo places him
        Trips.drive(id, 30.6601, 104.0681)
        until { map.mapScreenMarkers.any { it.position?.latitude == 30.6601 } }
        AppHost.snap(trip.window.decorView, "trip-coming")
        Trips.move(id, 11) // dispatch takes the driver away: reassignment
        until { text(trip, R.id.tv_msg).contains("改派") }
        assertEquals(View.GONE, trip.findViewById<View>(R.id.cl_driver).visibility)
        assertEquals(2, map.mapScreenMarkers.size)
        // The order returns to 2 and then 5 after reassignment, and the screen follows to 行程中.
        Trips.move(id, 2, 5)
        until { text(trip, R.id.tv_msg).contains("行程中") }
        Trips.move(id, 7)
        assertTrue(AppHost.next(trip) is OrderDetailActivity)
        // Reaching state 7 finishes the trip screen with RESULT_OK after opening the detail.
        assertEquals(Activity.RESULT_OK, shadowOf(trip).resultCode)
        assertTrue(trip.isFinishing)
    }

    @Test
    fun cancellingATakenOrderChargesItsFeeInTheDetail() {
        AppHost.login()
        val id = Trips.book()
        Trips.move(id, 2)
        val trip = Trips.open(TripActivity::class, "id" to id, "type" to 2).get()
        until { trip.findViewById<View>(R.id.tv_cancel).isShown }
        click(trip, R.id.tv_cancel)
        val tip = Trips.dialog(trip, "cancel")
        // The cancel tip for an order already taken names a 5.00 fee.
        assertTrue(AppHost.texts(tip.view!!).any { it.contains("5.00元取消费") })
        click(tip, R.id.tv_ok)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val detail = AppHost.next(trip) as OrderDetailActivity
        assertEquals(Activity.RESULT_OK, shadowOf(trip).resultCode)
        // The detail shows the fee as the order's money.
        until { text(detail, R.id.tv_money) == "¥5.00" }
        click(detail, R.id.tv_action)
        val pay = Trips.dialog(detail, "pay")
        click(pay, R.id.rb_balance)
        click(pay, R.id.tv_action)
        // Paying the fee from balance leaves the detail titled 已取消; the stored reason is then read
        // straight from the backend.
        until { Trips.title(detail) == "已取消" }
        assertEquals("支付成功", Trips.toast())
        assertEquals("司机距离太远", com.lanberio.user.network.HttpManager.queryOrderInfo(id, 2).blockingFirst().data!!.cancelReason)
    }

    @Test
    fun charterOrderIsShownAndCancelledAsACharter() {
        AppHost.login("13900007704")
        // The "type" extra is 6 for the charter's id here, where the taxi tests pass 2.
        val trip = Trips.open(TripActivity::class, "id" to Trips.charter(), "type" to 6).get()
        until { Trips.title(trip) == "待处理" && text(trip, R.id.tv_msg).contains("已提交") }
        click(trip, R.id.tv_cancel)
        click(Trips.dialog(trip, "cancel"), R.id.tv_ok)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        until { Trips.title(trip) == "已取消" }
        assertEquals(View.GONE, trip.findViewById<View>(R.id.tv_cancel).visibility)
    }
}
