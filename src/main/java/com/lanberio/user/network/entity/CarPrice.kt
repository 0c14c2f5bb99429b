/*
 * Holds one vehicle pricing option and passes it between Android components as a Parcelable.
 * writeToParcel writes the nine properties in declaration order, and the Parcel constructor reads
 * them back in that same order, so any added or reordered field must change in both places.
 * CREATOR is what the platform calls to rebuild instances.
 */
package com.lanberio.user.network.entity

import android.os.Parcel
import android.os.Parcelable

data class CarPrice(
    val amount: String = "",
    val id: Int = 0,
    val serviceUnitId: Int = 0,
    val affiliatedUnitType: Int = 0,
    val img: String = "",
    val name: String = "",
    val price: String = "",
    val mileage : String = "",
    var isChecked: Boolean = false, // 必须为var
) : Parcelable {

    /**
     * A null string read from the parcel becomes an empty string, matching the property defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte() // 替代 readBoolean()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeInt(id)
        parcel.writeInt(serviceUnitId)
        parcel.writeInt(affiliatedUnitType)
        parcel.writeString(img)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(mileage)
        // isChecked takes one byte (1 for true, 0 for false), and any nonzero byte reads back as
        // true.
        parcel.writeByte(if (isChecked) 1 else 0) // 替代 writeBoolean()
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CarPrice> {
        override fun createFromParcel(parcel: Parcel): CarPrice = CarPrice(parcel)
        override fun newArray(size: Int): Array<CarPrice?> = arrayOfNulls(size)
    }
}
