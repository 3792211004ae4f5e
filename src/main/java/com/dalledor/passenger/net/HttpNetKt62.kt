/*
 * Handles a list-of-CityBean response through RespSubscriber. On success the data is stored in
 * MyApplication.interCityList, passed to InterCityOpenUtlis.initMap, and then given to next. On
 * error the code and message are logged and onFailure gets null.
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
class HttpNetKt62(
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
        // The stored list and initMap both receive the data before next runs. When the response or
        // its data is null, all three receive null.
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        next.invoke(resp?.data)
    }
}
