package com.lanberio.user.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A business of the chosen city (taxi, special car, ...).
 */
@Parcelize
data class Function(val name: String = "") : Parcelable
