package com.lanberio.user.network.entity

/**
 * A supplying unit with its estimate for the chosen car model: CarPrice's fields, plus isHasCar
 * (0 = has a car to give) and carpooling ("1" = only a carpool seat is left).
 */
data class Department(
    val amount: String = "",
    val id: Int = 0,
    val serviceUnitId: Int = 0,
    val affiliatedUnitType: Int = 0,
    val img: String = "",
    val name: String = "",
    val price: String = "",
    val mileage: String = "",
    var isChecked: Boolean = false,
    val isHasCar: Int = 0,
    val carpooling: String = ""
)
