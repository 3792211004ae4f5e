/*
 * Handles the district search made for a POI result. When the search succeeds, it resolves the
 * first returned district at the requested level. If that gives an adcode, it asks the
 * HomeFragment to check inter-city and then city availability for the POI. Any other outcome sets
 * the home mark text to a no-location message and posts a MapPoiAddressBean with no address and
 * type ISPOS_NOADD_ALL.
 */
package com.dalledor.passenger.ui.main.fragment

import android.content.Context

import cn.velviren.amaplib.util.getCityLevel

import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.poisearch.PoiResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.widget.ThisMarkView

class PoiDistrictListener(private val context: Context,
                          private val level: String,
                          private val itPoi: PoiResult,
                          private val homeFragment: HomeFragment) : DistrictSearch.OnDistrictSearchListener {

    override fun onDistrictSearched(result: DistrictResult) {
        // Only error code 1000 leads to the level lookup; every other code takes the same fallback
        // as a missing adcode.
        if (result.aMapException.errorCode == 1000) {
            // An empty district list passes null to getCityLevel.
            val cityLevel = getCityLevel(context, result.district?.firstOrNull(), level)
            if (cityLevel != null && cityLevel.adcode != null) {
                homeFragment.isInterCityGet(itPoi, cityLevel)
                homeFragment.isCityGet(itPoi, cityLevel)
            } else {
                // The mark text is skipped if the fragment view is already destroyed when the
                // callback arrives.
                homeFragment.view?.findViewById<ThisMarkView>(R.id.home_mark)?.setText("暂无位置信息")
                homeFragment.eventPost(MapPoiAddressBean(
                        null,
                        MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL))
            }
        } else {
            homeFragment.view?.findViewById<ThisMarkView>(R.id.home_mark)?.setText("暂无位置信息")
            homeFragment.eventPost(MapPoiAddressBean(
                    null,
                    MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL))
        }
    }
}
