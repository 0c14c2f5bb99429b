/*
 * Takes the POI search result and sets the trip start name from the nearest POI. Sorting and
 * choosing happen on the emitting thread. Only the fragment field and the tv_start text are
 * written through runOnUiThread. An error takes the same UI path with no name.
 */
package com.lanberio.user.ui.trip

import android.widget.TextView
import com.amap.api.services.poisearch.PoiResult
import com.lanberio.user.R

import io.reactivex.subscribers.DisposableSubscriber

class PoiResultSubscriber(private val fragment: MapTripFragment) : DisposableSubscriber<PoiResult>() {
    override fun onNext(result: PoiResult?) {
        // nearest POI first
        result?.let {
            // This sorts in place by ascending distance; a single POI needs no sort. For example,
            // distances 120, 40 and 300 leave the 40 POI first.
            if (it.pois.size > 1) {
                it.pois.sortBy {
                    it.distance
                }
            }
        }
        val name = if (result?.pois?.isNotEmpty() == true) {
            result.pois[0].title
        } else {
            null
        }
        // The name is worked out first and then captured in the Runnable, so only the UI writes
        // run on the main thread.
        fragment.requireActivity().runOnUiThread(onNextUiTask(this, name))
    }

    override fun onComplete() {
    }

    override fun onError(t: Throwable?) {
        fragment.requireActivity().runOnUiThread(onErrorUiTask(this))
    }

    // The start takes the nearest POI's title; with none (or on error) it is left empty.
    private fun onNextUiTask(s: PoiResultSubscriber, name: String?) = Runnable {
        s.fragment.startName = name ?: ""
        // If the fragment has no view, the text update is skipped while startName is still set.
        s.fragment.view?.findViewById<TextView>(R.id.tv_start)?.text = s.fragment.startName
    }

    private fun onErrorUiTask(s: PoiResultSubscriber) = onNextUiTask(s, null)
}
