package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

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

    /**
     * The shared list and the map built from it are both refreshed from the same data, null
     * included.
     */
    override fun onSuccess(resp: Resp<List<CityBean>>?, s: String?) {
        MyApplication.interCityList = resp?.data
        // Called with the same data that was just stored, so the two stay in step.
        InterCityOpenUtlis.initMap(resp?.data)
        resp?.data

    }
}
