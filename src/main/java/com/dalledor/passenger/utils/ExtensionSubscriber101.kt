/*
 * Bridges RespSubscriber results to a lambda: on success the message and whole Resp go to success,
 * and on failure the base handling runs before the code and message are logged.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class ExtensionSubscriber101<T>(
    private val success: (String?, Resp<T>?) -> Unit,
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    b: Boolean?
) : RespSubscriber<T>(baseHelper, b) {

    override fun onSuccess(response: Resp<T>?, msg: String?) {
        success.invoke(msg, response)
    }

    /**
     * Returns the constructor flag as it is, so the toast choice is fixed per instance.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }
}
