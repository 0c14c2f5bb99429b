package com.lanberio.user.network.entity

/**
 * A driver's profile (queryDriverInfo).
 */
data class DriverInfo(
    val avatar: String = "",
    val name: String = "",
    val licensePlate: String = "",
    val brand: String = "",
    val carColor: String = "",
    val score: Double = 0.0,
    val orderNum: Int = 0
)
