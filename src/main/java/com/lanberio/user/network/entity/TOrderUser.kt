/*
 * Parcelable is implemented by hand: writeToParcel writes name then phone, and the Parcel
 * constructor reads them back in that order, so the two must always change together.
 */
package com.lanberio.user.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A passenger of an order (Order.orderUserList).
 */
data class TOrderUser(val name: String = "", val phone: String = "") : Parcelable {

    /**
     * A null read becomes an empty string, the same as the constructor defaults.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TOrderUser> {
        override fun createFromParcel(parcel: Parcel): TOrderUser = TOrderUser(parcel)
        override fun newArray(size: Int): Array<TOrderUser?> = arrayOfNulls(size)
    }
}
