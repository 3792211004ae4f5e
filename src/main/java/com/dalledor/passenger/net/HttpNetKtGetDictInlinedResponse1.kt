/*
 * Delivers a non-null AppBasicData payload to onSuccessCallback and drops the call when the
 * response or its data is null. Errors go through base handling and an error-level log, with no
 * callback to the caller.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class HttpNetKtGetDictInlinedResponse1(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (AppBasicData) -> Unit
) : RespSubscriber<AppBasicData>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<AppBasicData>?, text: String?) {
        // Only non-null data reaches the callback, which is why its parameter type is non-nullable
        // AppBasicData.
        resp?.data?.let {
            onSuccessCallback(it)
        }
    }

}
