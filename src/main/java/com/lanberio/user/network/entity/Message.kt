package com.lanberio.user.network.entity

import android.os.Parcelable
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
    // 1 when a tap on the item opens something.
    val isJump: Int = 0
) : Parcelable
