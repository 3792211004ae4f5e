/*
 * Processes a list-of-CityBean response through RespSubscriber. On success the data goes first to
 * MyApplication.interCityList, then to InterCityOpenUtlis.initMap, and finally to next. On error
 * the code and message are logged and onFailure receives null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

/**
 * 跨城城市列表查询
 */
class HttpNetKt63(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (List<CityBean>?) -> Unit,
    private val onFailure: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<List<CityBean>>?, message: String?) {
        // This order lets next rely on the stored list and the map already reflecting this
        // response. A null response passes null to every step.
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        next.invoke(resp?.data)
    }
}
