/*
 * Subscribes to a POI search stream for one coordinate and passes each result, with that
 * coordinate, to the activity's getPOIAddress. Errors are only printed.
 */
package com.dalledor.passenger.ui.base

import com.amap.api.maps.model.LatLng
import com.amap.api.services.poisearch.PoiResult

import io.reactivex.subscribers.DisposableSubscriber

class PoiResultSubscriber(private val latlon: LatLng, private val activity: BaseAmapSelectActivity, private val isChangeFinish: Boolean) : DisposableSubscriber<PoiResult>() {
    override fun onComplete() {}

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
    }

    override fun onNext(t: PoiResult?) {
        activity.getPOIAddress(t, latlon)
    }

}
