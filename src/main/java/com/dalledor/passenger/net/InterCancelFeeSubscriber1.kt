/*
 * Turns the outcome of an InterOrderInfoBean request into calls on two lambdas supplied by the
 * caller, and showToast reports the errorToast flag to the RespSubscriber base.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class InterCancelFeeSubscriber1(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                                requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: String) -> Unit, private val onFailure: (result: Boolean, response: Any?) -> Unit
) : RespSubscriber<InterOrderInfoBean>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        // The base handler runs before logging and before onFailure, so its work on the error is
        // finished by the time the caller is told of the failure.
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(false, null)
    }

    override fun onSuccess(resp: Resp<InterOrderInfoBean>?, msg: String?) {
        // The response body is never read: every success reports true with the same fixed message
        // string.
        next.invoke(true, "取消成功")
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
