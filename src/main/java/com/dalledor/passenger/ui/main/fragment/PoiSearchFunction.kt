/*
 * Wraps a blocking POI search as a Flowable for an RxJava chain. It runs searchPOI on the held
 * PoiSearch and emits the result. It emits an error instead when the result is null or the search
 * throws.
 */
package com.dalledor.passenger.ui.main.fragment

import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import io.reactivex.Flowable
import io.reactivex.functions.Function

class PoiSearchFunction(private val poiSearch: PoiSearch) : Function<PoiSearch.Query, Flowable<PoiResult>> {

    override fun apply(it: PoiSearch.Query): Flowable<PoiResult> {
        return try {
            val searchPOI = poiSearch.searchPOI()
            if (searchPOI != null) {
                Flowable.just(searchPOI)
            } else {
                Flowable.error(Throwable("未知位置"))
            }
        } catch (e: Exception) {
            Flowable.error(e)
        }
    }
}
