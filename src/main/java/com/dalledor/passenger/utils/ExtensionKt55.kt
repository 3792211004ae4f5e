/*
 * Starts a request typed to Resp<R> through a RespSubscriber and adds what requestHelper.request
 * returns to the receiver. On success, the response and its message are relayed to the callback.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * The lambda must be crossinline because it is invoked inside the anonymous object, where a
 * non-local return is not allowed.
 */
inline fun <R> Subscription.requestData(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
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
