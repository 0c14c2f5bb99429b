// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor: keeps what the icon was made from.
package com.amap.api.maps.model

import android.view.View

class BitmapDescriptor internal constructor(val resId: Int, val view: View?)
