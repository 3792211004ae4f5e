/*
 * Adapts AMap's POI search callback to a plain function: each response becomes a list of
 * SearchAddressBean items that is passed to next.
 */
package com.dalledor.passenger.ui.base

import cn.kt.baselib.utils.log

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dalledor.passenger.models.SearchAddressBean

class PoiSearchListener(private val next: (ArrayList<SearchAddressBean>) -> Unit) : PoiSearch.OnPoiSearchListener {
    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
        log("$poiItem")
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        val retList: ArrayList<PoiItem>? = result?.pois

        val valueList = ArrayList<SearchAddressBean>()

        // A null result, a null list and an empty list all give an empty list. next runs on every
        // callback whatever rCode is.
        retList?.takeIf { it.isNotEmpty() }?.forEach {
            valueList.add(SearchAddressBean(it))
        }

        next(valueList)
    }
}
