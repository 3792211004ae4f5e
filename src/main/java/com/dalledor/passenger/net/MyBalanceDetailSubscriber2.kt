/*
 * Delivers a balance-detail response's data to onSuccessCallback; an error is logged with its code
 * and message, and onErrorCallback receives null. showToast returns errorToast.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp

class MyBalanceDetailSubscriber2(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: ((FirmBalanceDetailBean?) -> Unit),
    private val onErrorCallback: ((FirmBalanceDetailBean?) -> Unit)
) :
    RespSubscriber<FirmBalanceDetailBean>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    override fun onSuccess(resp: Resp<FirmBalanceDetailBean>?, extra: String?) {
        // A missing response or missing data also arrives here as null, so only the choice of
        // callback separates success from error.
        onSuccessCallback(resp?.data)
    }
}
