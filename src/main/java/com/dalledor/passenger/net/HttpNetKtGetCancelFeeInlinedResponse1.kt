/*
 * Feeds a CancelIsMoneyBean result into two callbacks with the same (Boolean, bean) shape. Success
 * passes true with the response data. An error, after base handling and a log line, passes true
 * with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.Resp

class HttpNetKtGetCancelFeeInlinedResponse1(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (Boolean, CancelIsMoneyBean?) -> Unit,
    private val onErrorCallback: (Boolean, CancelIsMoneyBean?) -> Unit
) : RespSubscriber<CancelIsMoneyBean>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(true, null)
    }

    override fun onSuccess(resp: Resp<CancelIsMoneyBean>?, text: String?) {
        // The flag is true on both paths, so callers tell success from failure by which callback
        // runs, not by the Boolean.
        onSuccessCallback(true, resp?.data)
    }

}
