/*
 * Issues a request whose response is a Resp wrapping PageData<R>. The subscriber built here goes
 * to requestHelper.request, the return value is added to the receiver, and success data is
 * forwarded.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestAccountPage(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<PageData<R>>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<PageData<R>>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        override fun onSuccess(resp: Resp<PageData<R>>?, msg: String?) {
            // The callback takes its arguments in the reverse order from onSuccess, so the message
            // comes first and the response second.
            success(msg, resp)
        }

    }))
}
