package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * next is called once per success; errors only log, so next is never invoked on failure.
 */
class RunOrderSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    private val next: (Boolean, RunOrderBean?) -> Unit
) : RespSubscriber<RunOrderBean>(helper, isShowDialog) {

    /**
     * Adapts a run-order response to a (found, data) callback. Errors are logged but never reach
     * next, so a caller waiting on next gets no call when the request fails. requestHelper and
     * flag go to RespSubscriber; helper is not read, and isShowDialog only stands in for a null
     * flag.
     */
    constructor(errorToast: Boolean,
                helper: RequestHelper,
                isShowDialog: Boolean,
                requestHelper: RequestHelper,
                flag: Boolean?,
                next: (Boolean, RunOrderBean?) -> Unit
    ) : this(errorToast, requestHelper, flag ?: isShowDialog, next)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<RunOrderBean>?, httoInfo: String?) {
        // The early return keeps next(false, null) from also firing after a non-null result.
        t?.data?.let {
            next(true, it)
            return@onSuccess
        }
        next(false, null)
    }
}
