/*
 * Sends a request typed as Resp<List<R>> through requestHelper and adds the returned value to the
 * receiver. Each successful response is forwarded to the success lambda with its message.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestList(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<List<R>>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<List<R>>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            // The base onError runs first, and only then are the code and message logged under the
            // tag utils.
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        override fun onSuccess(resp: Resp<List<R>>?, msg: String?) {
            success(msg, resp)
        }

    }))
}
