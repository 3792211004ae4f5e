/*
 * Turns the outcome of an OrderListBean request into two callbacks: next gets the payload on
 * success, and errorNext gets null on failure.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.models.Resp

class OrderListSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: OrderListBean?) -> Unit, private val errorNext: (t: OrderListBean?) -> Unit) : RespSubscriber<OrderListBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * The base error handling runs before the log entry and the errorNext call, which always
     * passes null.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    override fun onSuccess(resp: Resp<OrderListBean>?, message: String?) {
        next.invoke(resp?.data)
    }
}
