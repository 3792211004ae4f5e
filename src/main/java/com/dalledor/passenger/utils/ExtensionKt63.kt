/*
 * Sends a request typed as Resp<PageData<R>> through an anonymous RespSubscriber, adds the value
 * that requestHelper.request returns to the receiver, and relays each success to the callback.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

inline fun <R> Subscription.requestAccountDetailPage(requestHelper: RequestHelper, isShowDialog: Boolean = false, errorToast: Boolean = false, crossinline success: (String?, Resp<PageData<R>>?) -> Unit) {
    this.add(requestHelper.request(object : RespSubscriber<Resp<PageData<R>>>(requestHelper, isShowDialog) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            // The superclass handles the error before the local log line runs, which records the
            // code and message under the tag utils.
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }

        override fun onSuccess(resp: Resp<PageData<R>>?, msg: String?) {
            success(msg, resp)
        }

    }))
}
