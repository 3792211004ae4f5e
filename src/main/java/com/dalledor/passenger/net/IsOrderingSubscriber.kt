/*
 * Turns the outcome of an IsOrderingBean request into two callbacks: next gets resp?.data on
 * success, and errorNext gets null after any error.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.Resp

class IsOrderingSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: IsOrderingBean?) -> Unit, private val errorNext: (t: IsOrderingBean?) -> Unit) : RespSubscriber<IsOrderingBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * super.onError is called before logging, so the base error handling runs first; errorNext
     * always gets null, never the failed payload.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    override fun onSuccess(resp: Resp<IsOrderingBean>?, message: String?) {
        next.invoke(resp?.data)
    }
}
