package com.lanberio.user.network.entity

import java.io.Serializable

/**
 * A common address of the user. remark is the name the user gave it; remark and address are
 * changed in place after an edit.
 */
data class Address(
    val id: Int = 0,
    var remark: String = "",
    var address: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val code: String = "",
    val cityName: String = ""
) : Serializable
