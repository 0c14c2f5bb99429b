package com.lanberio.user.network.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A notice or an advert. jumpType "2" shows content (HTML) as a page; other types open jumpUrl.
 */
@Parcelize
data class Message(
    val imgUrl: String = "",
    val name: String = "",
    val content: String = "",
    val jumpType: String = "",
    val jumpUrl: String = "",
    @SerializedName("isJump") val jump: Int = 0
) : Parcelable {
    // 1 when a tap on the item opens something.
    fun isJump(): Int = jump
}
