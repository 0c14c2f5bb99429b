// Stand-in for AMap's com.amap.api.location.AMapLocation: a fix with its reverse-geocoded place
// (errorCode 0), or errorCode 12 when the device has no fix.
package com.amap.api.location

import android.location.Location

class AMapLocation(fix: Location) : Location(fix) {
    var errorCode = 0
    var adCode = ""
    var city = ""
    var province = ""
    var district = ""
}
