package com.lanberio.user.network.entity

/**
 * The driver's position and trip progress of an order (socket DRIVER_POSITION, queryOrderServer).
 */
data class TrippingInfo(val orderId: Int = 0, val lat: Double = 0.0, val lon: Double = 0.0)
