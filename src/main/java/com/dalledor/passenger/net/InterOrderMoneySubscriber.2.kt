package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.Resp

/**
 * Response handler for InterOrderMoney requests. helper and isShowDialog are stored but never read
 * here; baseHelper and b go to RespSubscriber.
 */
class InterOrderMoneySubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (success: Boolean, t: InterOrderMoney?) -> Unit, private val errorNext: (success: Boolean, t: InterOrderMoney?) -> Unit) : RespSubscriber<InterOrderMoney>(baseHelper, b) {
    /**
     * The caller's errorToast flag decides whether the base class shows a toast on error.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * super runs first, so base error handling and any toast happen before errorNext sees the
     * failure.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(false, null)
    }

    override fun onSuccess(resp: Resp<InterOrderMoney>?, message: String?) {
        // A response with null data counts as failure, so next gets false with null.
        if (resp?.data != null)
            next.invoke(true, resp?.data)
        else
            next.invoke(false, resp?.data)
    }
}
