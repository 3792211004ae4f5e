/*
 * Splits a CancelIsMoneyBean response into two (Boolean, CancelIsMoneyBean?) callbacks. On success
 * it sends true and the data, which may be null. On error it runs base handling, logs code and
 * message, then sends true and null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.Resp

class HttpNetKtGetCancelFeeInlinedResponse2(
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
        // Because the Boolean is true in both callbacks, it cannot signal the outcome. Only the
        // choice of callback does.
        onSuccessCallback(true, resp?.data)
    }

}
