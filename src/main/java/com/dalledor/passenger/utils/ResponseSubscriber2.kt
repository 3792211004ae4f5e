/*
 * Adapts RespSubscriber<Any> to separate success and error lambdas. Success receives (message,
 * Resp). showToast returns errorToast. onError calls the base implementation, logs the failure,
 * and finally invokes error, so callers can react to failures as well as successes.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class ResponseSubscriber2(
    private val success: (String?, Resp<Any>?) -> Unit,
    private val errorToast: Boolean,
    private val error: (Int, String) -> Unit,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    b: Boolean?
) : RespSubscriber<Any>(requestHelper, b) {

    override fun onSuccess(resp: Resp<Any>?, responseMsg: String?) {
        success.invoke(responseMsg, resp)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errorCode: Int, message: String) {
        super.onError(errorCode, message)
        Log.e("utils", "code = $errorCode , msg = $message ")
        // This is called last, after the superclass's error handling and the log line.
        error.invoke(errorCode, message)
    }
}
