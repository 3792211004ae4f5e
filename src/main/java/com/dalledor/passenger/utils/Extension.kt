/*
 * Subscribes an Observable of Resp through an anonymous RespSubscriber built from the helper and
 * dialog flag, sending successes to a lambda and logging errors after the base handling.
 */
package com.dalledor.passenger.utils

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

import io.reactivex.Observable

inline fun <T> Observable<Resp<T>>.quicklySubscribe(
        helper: RequestHelper,
        isShowDialog: Boolean = true,
        errorToast: Boolean = true,
        crossinline success: (s: String?, d: Resp<T>?) -> Unit
) {
    val that: Observable<Resp<T>> = this

    that.subscribe(object : RespSubscriber<T>(helper, isShowDialog) {
        override fun onSuccess(resp: Resp<T>?, s: String?) {
            // The lambda takes the message first and the response second, the reverse of
            // onSuccess.
            success(s, resp)
        }

        override fun showToast(): Boolean = errorToast

        override fun onError(i: Int, msg: String) {
            // Base error handling runs before the log line.
            super.onError(i, msg)
            Log.e("utils", "code = $i , msg = $msg ")
        }
    })
}
