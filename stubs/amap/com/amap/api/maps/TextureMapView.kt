// Stand-in for AMap's com.amap.api.maps.TextureMapView: a plain View (no renderer: one flat map colour) holding the
// stand-in AMap.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

class TextureMapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val map = AMap(context)

    init {
        setBackgroundColor(0xFFE4EDE0.toInt())
    }

    /**
     * Empty, where AMap's view sets up its map here.
     */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    /** Stops following the device location. */
    fun onDestroy() {
        map.isMyLocationEnabled = false
    }

    fun onSaveInstanceState(outState: Bundle) {}

    fun onLowMemory() {}
}
