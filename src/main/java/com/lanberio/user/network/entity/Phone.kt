package com.lanberio.user.network.entity

/**
 * A service phone number of the city; type 3 is the charter dispatcher.
 */
data class Phone(val type: Int = 0, val phone: String = "")
