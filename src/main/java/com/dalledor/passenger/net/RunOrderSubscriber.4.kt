package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * Response handler for RunOrderBean requests. It takes no error callback, so callers only hear
 * about successful responses.
 */
class RunOrderSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (success: Boolean, t: RunOrderBean?) -> Unit) : RespSubscriber<RunOrderBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Errors are passed to super and logged only. next is never called, so a caller waiting on it
     * gets no reply.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<RunOrderBean>?, message: String?) {
        // A response with null data counts as failure, so next gets false with null.
        if (resp?.data != null)
            next.invoke(true, resp?.data)
        else
            next.invoke(false, null)
    }
}
