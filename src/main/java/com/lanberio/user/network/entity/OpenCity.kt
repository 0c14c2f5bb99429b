package com.lanberio.user.network.entity

import com.github.promeg.pinyinhelper.Pinyin

/**
 * An open city. content holds its city code.
 */
data class OpenCity(
    val id: Int = 0,
    val name: String = "",
    val content: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0
) {
    // First letter of the name's pinyin, as City.getInitial gives it ("重庆" is "C").
    val initial: String
        get() = if (name.startsWith("重庆")) "C" else Pinyin.toPinyin(name[0])[0].toString()
}
