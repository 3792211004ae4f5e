package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * Unwraps a single RunOrderBean response into a success flag and the bean for the caller.
 */
class OrderInfoSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                          requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: RunOrderBean?) -> Unit
) : RespSubscriber<RunOrderBean>(requestHelper, showDialog) {

    /**
     * On error the caller's callback is never invoked, so callers learn of failure only through
     * the base class.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<RunOrderBean>?, msg: String?) {
        // A response with null data counts as failure, reported as (false, null).
        if (resp?.data != null) {
            next.invoke(true, resp.data)
        } else {
            next.invoke(false, null)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
