/*
 * Checks the app's network layer against the test backend. The first test logs in, reads the
 * user's info and expects their phone back, then corrupts the stored token and expects the same
 * call to answer code 600. The second test books a taxi order and sends a heartbeat. It then
 * pushes a state change and a driver position through control calls, and waits until a registered
 * OrderStateChangeListener has recorded each one as a string.
 */
package com.lanberio.user

import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.interfaces.OrderStateChangeListener
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.TrippingInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The wire: signed requests with the stored token, and the order socket's events reaching the app's listeners. */
class NetworkTest : AppTest() {
    @Test
    fun signedRequestsNeedTheStoredToken() {
        AppHost.login("13900000401")
        val info = HttpManager.queryUserInfo().blockingFirst()
        assertEquals(200, info.code)
        assertEquals("13900000401", info.data!!.phone)
        // Overwrites the token in shared preferences, so the next signed request carries it; the
        // backend answers that unknown token with code 600.
        SPUtils.instance().put("token", "not-a-token").apply()
        assertEquals(600, HttpManager.queryUserInfo().blockingFirst().code)
    }

    @Test
    fun socketEventsReachTheListeners() {
        AppHost.login("13900000402")
        val app = RuntimeEnvironment.getApplication() as OkApplication
        val events = ArrayList<String>()
        app.addTripStateListener(object : OrderStateChangeListener {
            override fun onStateChanged(orderId: Int, state: Int) { events += "state $orderId $state" }
            override fun onTrippingChanged(info: TrippingInfo) { events += "driver ${info.orderId} ${info.lat}" }
            override fun onShuttleConfirm(orderId: Int, orderType: Int) { events += "ferry $orderId" }
        })
        val id = HttpManager.addTaxiOrder("春熙路", 30.6571, 104.0812, 1, 2, 30.65742, 104.06584, "天府广场",
            30.65742, 104.06584, 0, 0, "2030-01-01 10:00", null, null, null, businessType = 2)
            .blockingFirst().data!!.get("id").asInt
        app.sendHeart()
        // the heartbeat registers this user's connection; frames then reach every listener on the main thread
        assertTrue(events.toString(), AppHost.settle {
            AppHost.control("stub/order/state", "orderId" to id, "state" to 2)
            events.contains("state $id 2")
        })
        // Sent only once, because a state frame has already arrived and the connection is known to
        // be live; the listener records the latitude as the Double's text, 30.66.
        AppHost.control("stub/driver/position", "orderId" to id, "lat" to 30.66, "lon" to 104.07)
        assertTrue(events.toString(), AppHost.settle { events.contains("driver $id 30.66") })
    }
}
