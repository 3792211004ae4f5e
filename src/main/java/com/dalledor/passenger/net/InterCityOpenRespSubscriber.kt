/*
 * Loads the intercity cities that are open. Before handing the list to next, it stores the list in
 * MyApplication.interCityList and passes it to InterCityOpenUtlis.initMap. An error only runs the
 * base handler, logs and calls onFailure(null), leaving the stored list and map as they were.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

/**
 *@describe:城际开通城市，结果同时保存到MyApplication并初始化InterCityOpenUtlis
 *
 */
class InterCityOpenRespSubscriber(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (List<CityBean>?) -> Unit,
    internal val onFailure: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * Both updates run before next, so the callback can read the stored list; a null response
     * overwrites the stored list with null.
     */
    override fun onSuccess(d: Resp<List<CityBean>>?, message: String?) {
        MyApplication.interCityList = d?.data
        InterCityOpenUtlis.initMap(d?.data)
        next.invoke(d?.data)
    }
}
