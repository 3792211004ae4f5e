/*
 * Delivers the outcome of an order-info call through nextSuccess and nextError, after the
 * inherited RespSubscriber handling built from helper1 and b; showToast reports back the
 * constructor flag errorToast.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class HttpNetKt43(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val nextSuccess: (@ParameterName(
        name = "isOrder"
    ) Boolean, @ParameterName(
        name = "it"
    ) InterOrderInfoBean?
    ) -> Unit, private val nextError: (@ParameterName(
        name = "isSuccess"
    ) Boolean, @ParameterName(
        name = "orderInfo"
    ) InterOrderInfoBean?
    ) -> Unit
) : RespSubscriber<InterOrderInfoBean>(helper1, b
) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        // The base handler runs first, then the failure is logged under tag utils and reported as
        // false with no order.
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

        nextError.invoke(false, null)
    }

    override fun onSuccess(it: Resp<InterOrderInfoBean>?, msg: String?) {
        // Example: data present gives (true, order); response or data null gives (false, null).
        if (it?.data != null ) {
            nextSuccess.invoke(true, it.data)
        }else{
            nextSuccess.invoke(false, it?.data)
        }
    }
}
