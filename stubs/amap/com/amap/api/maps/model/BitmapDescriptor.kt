// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor: keeps the view an icon was made from.
package com.amap.api.maps.model

import android.view.View

class BitmapDescriptor internal constructor(val view: View?)
