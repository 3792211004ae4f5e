/*
 * Issues a Resp<R> request through requestHelper with an anonymous RespSubscriber and adds the
 * returned value to the receiver. Results on success are relayed to the caller's lambda.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestWithdraw(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<R>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<R>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            // The error is first passed to the base class's own handling, and the code and message
            // are then written to the error log.
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        override fun onSuccess(resp: Resp<R>?, msg: String?) {
            success(msg, resp)
        }

    }))
}
