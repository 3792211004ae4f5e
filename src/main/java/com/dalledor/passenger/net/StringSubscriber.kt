package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

/**
 * Error always passes null to nextError; success may also pass null when data is missing.
 */
class StringSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (String?) -> Unit,
        private val nextError: (String?) -> Unit
) : RespSubscriber<String>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError(null)
    }

    override fun onSuccess(t: Resp<String>?, httoInfo: String?) {
        next(t?.data)
    }
}
