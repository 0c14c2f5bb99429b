// Stand-in for AMap's com.autonavi.amap.mapcore.Inner_3dMap_location: the device fix with the address and, in the
// extras, the district "adcode" of the nearest place in the stand-in place data ("" when none is within 50 km).
package com.autonavi.amap.mapcore

import android.location.Location
import android.os.Bundle
import com.amap.api.services.core.Places

class Inner_3dMap_location(fix: Location) : Location(fix) {
    var address = ""

    init {
        val place = Places.near(latitude, longitude)
        address = place?.fullAddress ?: ""
        extras = Bundle().apply { putString("adcode", place?.adcode ?: "") }
    }
}
