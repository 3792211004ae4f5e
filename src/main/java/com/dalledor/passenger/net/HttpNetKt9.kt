/*
 * Turns a RespSubscriber of CityBean lists into callbacks. Success passes the response data
 * straight through, null included. An error runs the base handling, logs the code and message, and
 * reports null to onErrorCallback.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

class HttpNetKt9(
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
        // A null resp and a null data field both reach the callback as null, so callers must
        // handle that case.
        onSuccessCallback(resp?.data)
    }

}
