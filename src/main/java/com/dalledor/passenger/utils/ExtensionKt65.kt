/*
 * Starts a Resp<R> request by handing an anonymous RespSubscriber to requestHelper.request and
 * adding the result to the receiver. The success lambda gets the message and the response.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestClient(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
    // isShowDialog and requestHelper both go to the RespSubscriber constructor, and the dialog
    // flag is false unless the caller passes true.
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
