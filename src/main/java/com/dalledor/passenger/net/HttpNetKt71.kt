/*
 * Handles a RunOrderBean response through RespSubscriber. It calls next with true and the order
 * when data is present, and with false and null otherwise.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * 查询进行中的订单
 */
class HttpNetKt71(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (Boolean, RunOrderBean?) -> Unit
) : RespSubscriber<RunOrderBean>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // No callback is invoked on error. After super.onError, the code and message are only
        // logged, so next never learns of failures.
        Log.e("utils", "code = $code , msg = $msg ")
    }
    override fun onSuccess(resp: Resp<RunOrderBean>?, message: String?) {
        // A null response and a response with null data both yield next(false, null).
        if (resp?.data != null) {
            next.invoke(true, resp.data)
        } else {
            next.invoke(false, null)
        }
    }
}
