/*
 * Routes a String-typed RespSubscriber result to caller lambdas: success hands over the response's
 * data, and failure hands over false with an empty string after base handling and logging.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp

class OrderCancelSubscriber1(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                             requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: String?) -> Unit,
                             private val onFailure: (result: Boolean, response: String?) -> Unit
) : RespSubscriber<String>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(false, "")
    }

    override fun onSuccess(resp: Resp<String>?, msg: String?) {
        // If resp or its data is null, next still gets true but with a null string.
        next.invoke(true, resp?.data)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
