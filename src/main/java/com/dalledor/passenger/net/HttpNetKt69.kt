/*
 * Handles a String response through RespSubscriber. On success next receives the data string,
 * which may be null. On error the code and message are logged and onFailure receives null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

class HttpNetKt69(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (String?) -> Unit,
    private val onFailure: (String?) -> Unit
) : RespSubscriber<String>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<String>?, message: String?) {
        // A missing body and a null data field both reach next as null.
        next.invoke(resp?.data)
    }
}
