package com.lanberio.user.network.entity

/**
 * The signed-in user.
 */
data class UserInfo(
    val nickName: String = "",
    val phone: String = "",
    val emergencyContact: String = "",
    val emergencyContactNumber: String = "",
    val balance: Double = 0.0
)
