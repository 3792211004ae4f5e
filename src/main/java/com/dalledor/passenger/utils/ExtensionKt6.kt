/*
 * Sends a request typed to Resp<R>: a RespSubscriber built here goes to requestHelper.request, its
 * result is added to the receiver, and success reaches the callback.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * The success lambda is crossinline because it is called from inside the anonymous subscriber
 * object, so it cannot return from the caller.
 */
inline fun <R> Subscription.request(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<R>>(requestHelper, isShowDialog) {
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
