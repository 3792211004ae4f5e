/*
 * Turns a String-typed RespSubscriber into no-argument callbacks. On failure it runs the base
 * handler, writes the code and message to the error log under the "utils" tag, then calls
 * onErrorCallback. On success it drops the response and just calls onSuccessCallback.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp

class HttpNetKt87(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: () -> Unit,
    private val onErrorCallback: () -> Unit
) : RespSubscriber<String>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback()
    }

    override fun onSuccess(resp: Resp<String>?, text: String?) {
        onSuccessCallback()
    }

}
