/*
 * Connects a RespSubscriber<Any> to one success lambda, which receives the response message and
 * then the whole Resp. errorToast decides showToast. onError defers to the base implementation and
 * then logs, without notifying the caller.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class ResponseInlinedSubscriber2(
    private val success: (String?, Resp<Any>?) -> Unit,
    private val errorToast: Boolean,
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
    }
}
