// Replacement for AMap's com.amap.api.services.help.Inputtips: places of the stand-in place data
// (com.amap.api.services.core.Places) whose name or address holds the keyword; with cityLimit only the query's city.
package com.amap.api.services.help

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class Inputtips(context: Context, private val query: InputtipsQuery) {
    /**
     * Searches locally and never throws, where AMap's requestInputtips queries its server and can
     * throw AMapException.
     */
    fun requestInputtips(): ArrayList<Tip> = Places.all
        .filter {
            query.keyword.isNotEmpty() && (it.name.contains(query.keyword) || it.address.contains(query.keyword)) &&
                (!query.cityLimit || it.inCity(query.city))
        }
        .mapTo(ArrayList()) {
            Tip().apply {
                name = it.name
                address = it.address
                district = it.city + it.district
                adcode = it.adcode
                setPostion(LatLonPoint(it.lat, it.lon))
            }
        }
}
