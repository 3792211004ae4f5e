/*
 * Adapts RespSubscriberData<Any> to a caller lambda: onSuccess passes the message and the raw
 * payload, in that order, to success. showToast returns errorToast. onError runs the base handling
 * first and then logs the code and message.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.net.RespSubscriberData

class ResponseDataInlinedSubscriber1(
    private val success: (String?, Any?) -> Unit,
    private val errorToast: Boolean,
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
    }
}
