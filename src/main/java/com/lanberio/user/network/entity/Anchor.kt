package com.lanberio.user.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An anchor point of a cross-city site (queryLocation).
 */
@Parcelize
data class Anchor(val lat: Double = 0.0, val lon: Double = 0.0) : Parcelable
