/*
 * Adapts the AMap geocode search callbacks to one function that receives a reverse-geocoded
 * address, or null.
 */
package com.dalledor.passenger.ui.base

import cn.kt.baselib.utils.log

import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeResult

class GeocodeListener(private val next: (regeocode: RegeocodeAddress?) -> Unit) : GeocodeSearch.OnGeocodeSearchListener {

    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        // Only result code 1000 forwards the address; any other code is just logged, and next is
        // not called.
        if (code == 1000) {
            next(result?.regeocodeAddress)
        } else {
            log(this@GeocodeListener, "逆地理查询失败 code = $code")
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
        // Forward-geocode results are ignored, and next always receives null here.
        log(this@GeocodeListener, "逆地理查询 result = $result   code = $code")
        next(null)
    }
}
