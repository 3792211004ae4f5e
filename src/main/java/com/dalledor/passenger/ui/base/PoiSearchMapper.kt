/*
 * Calls poiSearch.searchPOI() inside apply, on the calling thread, and wraps the outcome as a
 * one-item Flowable or an error Flowable.
 */
package com.dalledor.passenger.ui.base

import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import io.reactivex.Flowable
import io.reactivex.functions.Function

class PoiSearchMapper(private val poiSearch: PoiSearch) : Function<PoiSearch.Query, Flowable<PoiResult>> {

    override fun apply(query: PoiSearch.Query): Flowable<PoiResult> {
        return try {
            val result = poiSearch.searchPOI()
            // A null result becomes an error rather than an empty stream, so subscribers get
            // onError. Exceptions thrown by the search are passed on the same way.
            if (result != null) {
                Flowable.just<PoiResult>(result)
            } else {
                Flowable.error(Throwable("未知位置"))
            }
        } catch (e: Exception) {
            Flowable.error<PoiResult>(e)
        }
    }
}
