/*
 * Handles the open-city list response. On success it writes the data, possibly null, into
 * MyApplication.openCityList and then passes it to onSuccessCallback. On error it runs base
 * handling, logs the code and message, and calls onErrorCallback with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

class HttpNetKtGetCityOpenInlinedResponse1(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (List<CityBean>?) -> Unit,
    private val onErrorCallback: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, text: String?) {
        // The assignment comes before the callback, so code run by the callback already sees the
        // new list. A null response or null data sets the stored list to null.
        MyApplication.openCityList = resp?.data
        onSuccessCallback(resp?.data)
    }

}
