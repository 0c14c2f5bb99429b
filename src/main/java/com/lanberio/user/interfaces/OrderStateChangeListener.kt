/*
 * One method for each kind of frame: a new order state, a driver position and progress update, or
 * a shuttle confirmation with the order type.
 */
package com.lanberio.user.interfaces

import com.lanberio.user.network.entity.TrippingInfo

/**
 * Told by OkApplication, on the main thread, of the socket frames about the user's orders.
 */
interface OrderStateChangeListener {
    fun onStateChanged(orderId: Int, state: Int)

    fun onTrippingChanged(info: TrippingInfo)

    fun onShuttleConfirm(orderId: Int, orderType: Int)
}
