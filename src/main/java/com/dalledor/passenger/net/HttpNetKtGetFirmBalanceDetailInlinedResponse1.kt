/*
 * Passes a FirmBalanceDetailBean result to callbacks that both take a nullable bean. Success
 * forwards the response data as it is, which may be null. An error runs base handling, logs the
 * code and message, then sends null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp

class HttpNetKtGetFirmBalanceDetailInlinedResponse1(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (FirmBalanceDetailBean?) -> Unit,
    private val onErrorCallback: (FirmBalanceDetailBean?) -> Unit
) : RespSubscriber<FirmBalanceDetailBean>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    override fun onSuccess(resp: Resp<FirmBalanceDetailBean>?, text: String?) {
        // Null therefore means either an error or a success without data, and only the callback
        // that was invoked tells the two apart.
        onSuccessCallback(resp?.data)
    }

}
