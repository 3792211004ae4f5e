/*
 * Forwards AppBasicData to a single success callback, but only when both resp and its data are
 * non-null. Otherwise nothing happens. Failures run the base onError and are logged under the
 * "utils" tag, without notifying the caller.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class HttpNetKtGetDictInlinedResponse2(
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
        // A response without data produces no callback at all, so callers waiting on it get no
        // signal.
        resp?.data?.let {
            onSuccessCallback(it)
        }
    }

}
