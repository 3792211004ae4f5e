package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

/**
 * Response handler for InterOrderInfoBean requests. Both callbacks take a success flag and a
 * value.
 */
class InterOrderInfoSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (success: Boolean, t: InterOrderInfoBean?) -> Unit, private val errorNext: (success: Boolean, t:
InterOrderInfoBean?) -> Unit) : RespSubscriber<InterOrderInfoBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * super runs first. errorNext then gets false with null, the same shape as an empty success.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(false, null)
    }

    override fun onSuccess(resp: Resp<InterOrderInfoBean>?, message: String?) {
        // A response with null data counts as failure. next then gets false, and the value is null
        // in that case.
        if (resp?.data != null)
            next.invoke(true, resp?.data)
        else
            next.invoke(false, resp?.data)
    }
}
