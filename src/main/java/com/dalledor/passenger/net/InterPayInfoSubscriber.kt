/*
 * Turns a payment-info response into one of two callbacks whose first argument tells which path
 * ran: true with the response data on success, or false with a new PayResultBean on error.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

class InterPayInfoSubscriber(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: ((Boolean, PayResultBean?) -> Unit),
    private val onErrorCallback: ((Boolean, PayResultBean?) -> Unit)
) :
    RespSubscriber<PayResultBean>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The error callback always gets a non-null bean; is0Pay is set only for code 99, so for a
        // code such as 500 it keeps whatever PayResultBean starts with.
        val bean = PayResultBean()
        // code 99 marks an order that needs no payment
        if (code == 99) {
            bean.is0Pay = true
        }
        onErrorCallback(false, bean)
    }

    override fun onSuccess(resp: Resp<PayResultBean>?, extra: String?) {
        onSuccessCallback(true, resp?.data)
    }
}
