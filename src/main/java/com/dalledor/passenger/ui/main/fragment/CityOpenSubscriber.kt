/*
 * Keeps the app-wide list of open cities current from server replies. CityOpenSubscriber only
 * stores the list in MyApplication.openCityList. CityGetSubscriber stores it too, then passes the
 * first POI and the district to HomeFragment.isCityOpen, so that check always runs after the
 * reply, whether it succeeded or failed.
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

class CityOpenSubscriber(val errorToast: Boolean, val helper: RequestHelper,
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
        // A null reply or null data sets the cached list to null instead of keeping the earlier
        // one.
        MyApplication.openCityList = resp?.data

        resp?.data

    }
}

/**
 * Loads the open-city list after a map drag, then asks the fragment whether the dragged-to
 * place is open, on success and on error alike.
 */
class CityGetSubscriber(private val errorToast: Boolean,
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
        Log.e("utils", "code = ${code} , msg = ${msg} ")
        // On failure the cached list is not refreshed, so the check uses whatever openCityList
        // already held. Here and in onSuccess, itPoi must be non-null and hold at least one POI,
        // and only the first POI is checked.
        fragment.isCityOpen(itPoi!!.pois[0], result = item)
    }

    override fun onSuccess(t: Resp<List<CityBean>>?, id: String?) {
        MyApplication.openCityList = t?.data
        fragment.isCityOpen(itPoi!!.pois[0], result = item)
    }
}
