/*
 * Adapts RespSubscriberData<Any> to two caller lambdas. Success passes (message, payload),
 * showToast returns errorToast, and onError runs the base handling and logging before it hands the
 * code and message to error.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.net.RespSubscriberData

class ResponseDataSubscriber2(
    private val success: (String?, Any?) -> Unit,
    private val errorToast: Boolean,
    private val error: (Int, String) -> Unit,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    b: Boolean?
) : RespSubscriberData<Any>(requestHelper, b) {

    override fun onSuccess(resp: Any?, responseMsg: String?) {
        success.invoke(responseMsg, resp)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errorCode: Int, message: String) {
        super.onError(errorCode, message)
        Log.e("utils", "code = $errorCode , msg = $message ")
        // This runs after super.onError and the log call, so the caller's handler sees the failure
        // only after the base handling.
        error.invoke(errorCode, message)
    }
}
