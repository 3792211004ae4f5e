/*
 * Sends a Resp<R> request by handing an anonymous RespSubscriber to requestHelper.request and
 * adding the result to the receiver. Each success is passed on to the callback.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestCurrency(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<R>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        // Resp may be null here, and it is passed on unchanged, because the callback's type
        // accepts null for both the message and the response.
        override fun onSuccess(resp: Resp<R>?, msg: String?) {
            success(msg, resp)
        }

    }))
}
