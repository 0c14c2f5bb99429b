/*
 * Holds one coupon and maps its userType code to the label, background image and usage-range text
 * shown for it.
 */
package com.lanberio.user.network.entity

import com.lanberio.user.R

data class Coupon(
    val fullMoney: Double = 0.0,
    val id: Int = 0,
    val money: Double = 0.0,
    val name: String = "",
    val time: String = "",
    val type: Int = 0,
    val state: Int = 0,
    val userType: Int = 0,
) {
    /**
     * Codes 0 to 4 each have a label, and any other code gives an empty string.
     */
    fun getTypeStr(): String {
        return when (userType) {
            0 -> "通用优惠券"
            1 -> "专车优惠券"
            2 -> "出租车优惠券"
            3 -> "跨城出行优惠券"
            4 -> "小件物流"
            else -> ""
        }
    }
    /**
     * Code 4 has no background of its own, so it gets grey like unknown codes.
     */
    fun getTypeBg(): Int {
        return when (userType) {
            0 -> R.mipmap.bg_coupon_blue
            1 -> R.mipmap.bg_coupon_orange
            2 -> R.mipmap.bg_coupon_green
            3 -> R.mipmap.bg_coupon_red
            else -> R.mipmap.bg_coupon_grey
        }
    }
    fun getRangeStr(): String {
        return when (userType) {
            0 -> "专车、出租车、跨城出行都可使用"
            1 -> "仅限专车使用"
            2 -> "仅限出租车使用"
            3 -> "仅限跨城出行使用"
            4 -> "仅限小件物流使用"
            else -> ""
        }
    }
    /**
     * Names longer than six characters are cut to their first six plus "...", so a nine-character
     * name shows as six characters and the ellipsis.
     */
    fun getNameStr(): String {
        return if (name.length<=6){
            name
        }else{
            name.substring(0,6)+"..."
        }
    }
}
