/*
 * Turns the outcome of a FirmBalanceDetailBean request into two callbacks: next gets the payload
 * on success, and errorNext gets null on failure.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp

class FirmBalanceDetailSubscriber (private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: FirmBalanceDetailBean?) -> Unit, private val errorNext: (t: FirmBalanceDetailBean?) -> Unit) : RespSubscriber<FirmBalanceDetailBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    /**
     * resp?.data is passed straight through, so next is called with null when the response or its
     * data is null, and callers must handle that case.
     */
    override fun onSuccess(resp: Resp<FirmBalanceDetailBean>?, message: String?) {
        next.invoke(resp?.data)
    }
}
