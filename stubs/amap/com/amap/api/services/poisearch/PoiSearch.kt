// Replacement for AMap's com.amap.api.services.poisearch.PoiSearch, searching the stand-in place data
// (com.amap.api.services.core.Places) by keyword, type code, city and bound; nearest first.
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.Places

class PoiSearch(context: Context?, private val query: Query) {
    /** [type] is a type code ("" for any), [city] a city name ("" for any). */
    class Query(internal val keyword: String, internal val type: String, internal val city: String)

    /** [radius] in metres. */
    class SearchBound(internal val center: LatLonPoint, internal val radius: Int)

    var bound: SearchBound? = null

    /**
     * Returns every match in one result, where AMap's search pages its results by the query's page
     * size and page number.
     */
    fun searchPOI(): PoiResult {
        val b = bound
        val items = Places.all
            .filter { (query.type.isEmpty() || it.isType(query.type)) && it.inCity(query.city) && it.name.contains(query.keyword) }
            .map {
                val d = if (b == null) 0 else Places.distance(b.center.latitude, b.center.longitude, it.lat, it.lon).toInt()
                PoiItem(it.name, d)
            }
            .filter { b == null || it.distance <= b.radius }
            .sortedBy { it.distance }
        return PoiResult(ArrayList(items))
    }
}
