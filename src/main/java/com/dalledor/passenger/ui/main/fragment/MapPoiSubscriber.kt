/*
 * Passes each POI search result from an Rx stream to the home fragment, together with the
 * coordinate given at construction; errors are only printed.
 */
package com.dalledor.passenger.ui.main.fragment

import com.amap.api.maps.model.LatLng
import com.amap.api.services.poisearch.PoiResult

import io.reactivex.subscribers.DisposableSubscriber

class MapPoiSubscriber(private val latlon: LatLng,
                       private val fragment: HomeFragment,
                       private val isChangeFinish: Boolean): DisposableSubscriber<PoiResult?>() {

    override fun onComplete() {
    }

    override fun onNext(t: PoiResult?) {
        fragment.getPOIAddress(t, latlon)
    }

    override fun onError(t: Throwable?) {
        t?.printStackTrace()
    }
}
