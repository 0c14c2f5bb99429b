/*
 * Describes a city and its sites, and gives the index letter used to group it by name.
 */
package com.lanberio.user.network.entity

import com.github.promeg.pinyinhelper.Pinyin

import java.io.Serializable

data class City(
    val id: Int = 0,
    val code: String = "",
    val name: String = "",
    val sites: List<Site> = emptyList()
) : Serializable {
    // 获取首字母
    fun getInitial(): String {
        // 特殊处理“重庆”，强制首字母为C
        if (name.startsWith("重庆")) {
            return "C"
        }

        // Takes the first pinyin letter of the first character only, so name must not be empty.
        val pinyin = Pinyin.toPinyin(name[0])[0]
        return pinyin.toString()
    }
}
