/*
 * Keeps the app-wide inter-city list current from server replies and rebuilds InterCityOpenUtlis's
 * map from the same data. InterCityOpenSubscriber only stores and maps the list.
 * InterCityGetSubscriber does the same, then asks HomeFragment.isInterCityOpen about the
 * dragged-to place, passing the whole POI search result and its district.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.amap.api.services.district.DistrictItem
import com.amap.api.services.poisearch.PoiResult
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.InterCityOpenUtlis

class InterCityOpenSubscriber(val errorToast: Boolean, val helper: RequestHelper,
                              val isShowDialog: Boolean, helper1: RequestHelper, b: Boolean?
) : RespSubscriber<List<CityBean>>(helper1, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, s: String?) {
        // The list is stored before initMap gets the same data, so both come from one reply; a
        // null reply stores null and also passes null to initMap.
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        resp?.data

    }
}

/**
 * Loads the inter-city list after a map drag, then asks the fragment whether the dragged-to
 * place is open for inter-city rides, on success and on error alike.
 */
class InterCityGetSubscriber(private val errorToast: Boolean,
                              private val helper: RequestHelper,
                              private val isShowDialog: Boolean,
                              requestHelper: RequestHelper,
                              b: Boolean?,
                              private val fragment: HomeFragment,
                              private val itPoi: PoiResult?,
                              private val item: DistrictItem): RespSubscriber<List<CityBean>>(requestHelper, b) {
    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // On failure neither the stored list nor the map is refreshed before the check. Unlike
        // CityGetSubscriber, the full PoiResult is passed here, so itPoi only has to be non-null
        // and its POI list is not indexed.
        fragment.isInterCityOpen(itPoi!!, result = item)
    }

    override fun onSuccess(t: Resp<List<CityBean>>?, id: String?) {
        MyApplication.interCityList = t?.data
        InterCityOpenUtlis.initMap(t?.data)
        fragment.isInterCityOpen(itPoi!!, result = item)
    }
}
