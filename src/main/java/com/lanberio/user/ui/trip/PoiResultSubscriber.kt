package com.lanberio.user.ui.trip

import com.amap.api.services.poisearch.PoiResult

import io.reactivex.subscribers.DisposableSubscriber

class PoiResultSubscriber(private val fragment: MapTripFragment) : DisposableSubscriber<PoiResult>() {
    override fun onNext(result: PoiResult?) {
        // nearest POI first
        result?.let {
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
        // The UI task is posted to the main thread. The name is null when the result is null or
        // has no POIs.
        fragment.requireActivity().runOnUiThread(onNextUiTask(this, name))
    }

    override fun onComplete() {
    }

    override fun onError(t: Throwable?) {
        // Errors are also handed to the main thread, without a name.
        fragment.requireActivity().runOnUiThread(onErrorUiTask(this))
    }
}
