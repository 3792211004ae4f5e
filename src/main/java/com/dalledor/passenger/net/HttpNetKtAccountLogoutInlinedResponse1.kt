/*
 * Maps a String response onto two no-argument callbacks. A failure first goes to the base handler,
 * is then logged with its code and message, and finally triggers onErrorCallback. A success
 * discards resp and text and triggers onSuccessCallback.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp

class HttpNetKtAccountLogoutInlinedResponse1(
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
