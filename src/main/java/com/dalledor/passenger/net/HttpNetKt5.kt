/*
 * Wraps a request whose string reply is not used: success calls the no-argument nextSuccess, and
 * failure, after the base handler and a log line, calls nextError.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

class HttpNetKt5(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val nextSuccess: () -> Unit, private val nextError: () -> Unit
) : RespSubscriber<String>(helper1, b
) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError.invoke()

    }

    override fun onSuccess(it: Resp<String>?, msg: String?) {
        // Neither the response nor msg is read, so a null reply still counts as success.
        nextSuccess.invoke()
    }
}
