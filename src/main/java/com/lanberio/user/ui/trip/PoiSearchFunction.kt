/*
 * Turns the blocking PoiSearch.searchPOI call into a Flowable step that emits the result once or
 * fails. The PoiSearch passed to apply is ignored; the one given to the constructor is used.
 */
package com.lanberio.user.ui.trip

import cn.sinata.xldutils.rxutils.ResultException

import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class PoiSearchFunction(private val poiSearch: PoiSearch) : Function<PoiSearch, Flowable<PoiResult>> {
    override fun apply(it: PoiSearch): Flowable<PoiResult> {
        return try {
            // A null search result becomes a ResultException error.
            poiSearch.searchPOI()?.let {
                Flowable.just(it)
            } ?: Flowable.error(ResultException(""))
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions are printed and sent downstream as an error instead of being thrown.
            Flowable.error(e)
        }
    }
}
