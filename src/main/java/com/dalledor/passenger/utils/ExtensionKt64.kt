/*
 * Wraps a Resp<R> request on a Subscription that may be null. With a receiver present, the
 * RespSubscriber built here is passed to requestHelper.request, its result is added, and success
 * goes to the lambda.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * The receiver is nullable; on a null Subscription no request is sent.
 */
inline fun <R> Subscription?.requestHobby(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
    // On a null receiver, the safe call does not evaluate its argument, so neither the subscriber
    // object nor the request is created.
    this?.add(requestHelper.request(object : RespSubscriber<Resp<R>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        override fun onSuccess(resp: Resp<R>?, msg: String?) {
            success(msg, resp)
        }

    }))
}
