/*
 * Wraps a RespSubscriber of LoginBean so the caller gets only a non-null login payload. Errors go
 * through the base handler and an error-level log, and the caller gets no callback for them.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp

class HttpNetKt86(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (LoginBean) -> Unit
) : RespSubscriber<LoginBean>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<LoginBean>?, text: String?) {
        // A null response or null data ends the call silently, so onSuccessCallback never receives
        // null.
        resp?.data?.let {
            onSuccessCallback(it)
        }
    }

}
