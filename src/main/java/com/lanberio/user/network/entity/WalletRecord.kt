/*
 * Holds one wallet entry as strings and doubles, each defaulting to empty or zero.
 */
package com.lanberio.user.network.entity

data class WalletRecord(val time: String = "", val insertTime: String = "", val integral: String = "", val money: Double = 0.0,
                        val amount: Double = 0.0, val name: String = "")
