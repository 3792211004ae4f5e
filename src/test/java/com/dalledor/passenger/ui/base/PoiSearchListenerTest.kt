/*
 * Runs an AMap keyword POI search asynchronously and waits until the app's PoiSearchListener hands
 * back its list of SearchAddressBean. It then checks the names, address and latitude it converted.
 */
package com.dalledor.passenger.ui.base

import com.amap.api.services.poisearch.PoiSearch
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.SearchAddressBean
import org.junit.Assert.assertEquals
import org.junit.Test

/** A keyword POI search answered through the app's PoiSearchListener. */
class PoiSearchListenerTest : AppTest() {

    private fun search(keyword: String, city: String): List<SearchAddressBean> {
        var found: List<SearchAddressBean>? = null
        // The query passes null for the type and only the keyword and city.
        PoiSearch(MyApplication.instance, PoiSearch.Query(keyword, null, city)).apply {
            setOnPoiSearchListener(PoiSearchListener { found = it })
        }.searchPOIAsyn()
        waitFor { found != null }
        return found!!
    }

    @Test
    fun keywordSearchGivesTheMatchingPlaces() {
        val stations = search("火车站", "0351")
        assertEquals(listOf("太原站", "太原南站"), stations.map { it.addressName })
        assertEquals("太原市迎泽区迎泽大街东端", stations[0].detailName)
        assertEquals(37.856, stations[0].lat, 1e-6)
        // A city with no matches yields an empty list rather than null, so found is still set and
        // the wait ends.
        assertEquals(emptyList<SearchAddressBean>(), search("火车站", "上海市"))
    }
}
