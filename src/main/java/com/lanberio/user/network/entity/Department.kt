package com.lanberio.user.network.entity

/**
 * A supplying unit with its estimate for the chosen car model, plus isHasCar
 * (0 = has a car to give) and carpooling ("1" = only a carpool seat is left).
 */
data class Department(
    val amount: String = "",
    val affiliatedUnitType: Int = 0,
    val img: String = "",
    val name: String = "",
    val isHasCar: Int = 0,
    val carpooling: String = ""
)
