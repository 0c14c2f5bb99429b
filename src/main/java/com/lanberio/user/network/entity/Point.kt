package com.lanberio.user.network.entity

/**
 * A point of an order's track (queryTrack, querySite with an order).
 */
data class Point(val lat: Double = 0.0, val lon: Double = 0.0)
