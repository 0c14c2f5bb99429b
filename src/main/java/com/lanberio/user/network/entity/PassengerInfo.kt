package com.lanberio.user.network.entity

/**
 * A passenger. Sent as JSON (orderUsernfo), so the field names are the keys.
 */
data class PassengerInfo(val name: String = "", val nickName: String = "", val phone: String = "")
