package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

/**
 * Response handler for the city list. On success it also updates app-wide state before calling
 * back.
 */
class CityListSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: List<CityBean>?) -> Unit, private val errorNext: (t: List<CityBean>?) -> Unit) : RespSubscriber<List<CityBean>>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * On error the shared city list and map are left as they were, and errorNext gets null.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    /**
     * The global list is set and the map rebuilt before next runs, so the callback sees fresh
     * state. A null list is stored and passed on as it is.
     */
    override fun onSuccess(resp: Resp<List<CityBean>>?, message: String?) {
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        next.invoke(resp?.data)
    }
}
