// Replacement for AMap's com.amap.api.services.help.Tip: a suggested place (district is city + district).
package com.amap.api.services.help

import com.amap.api.services.core.LatLonPoint

class Tip {
    var name = ""
    var address = ""
    var district = ""
    var adcode = ""
    var point = LatLonPoint(0.0, 0.0)
        private set

    fun setPostion(point: LatLonPoint) {
        this.point = point
    }
}
