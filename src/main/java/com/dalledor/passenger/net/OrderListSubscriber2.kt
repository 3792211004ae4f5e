/*
 * Forwards an OrderListBean result to next on success and calls onFailure with null on error,
 * after super.onError and a log line.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.models.Resp

class OrderListSubscriber2(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                           requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: OrderListBean?) -> Unit, private val onFailure: (result: OrderListBean?) -> Unit
) : RespSubscriber<OrderListBean>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    override fun onSuccess(resp: Resp<OrderListBean>?, msg: String?) {
        // next can receive null here, the same value onFailure always gets, so callers cannot tell
        // success from failure by the argument alone.
        next.invoke(resp?.data)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
