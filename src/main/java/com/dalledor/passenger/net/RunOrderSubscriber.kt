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
