/*
 * Passes a charge-check result (InterIsChargeBean) to the caller: success forwards the response
 * data as is, and an error is logged and reported to nextError.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.Resp

class HttpNetKt45(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val nextSuccess: (@ParameterName(
        name = "isOrder"
    ) Boolean, @ParameterName(
        name = "it"
    ) InterIsChargeBean?
    ) -> Unit, private val nextError: (@ParameterName(
        name = "isSuccess"
    ) Boolean, @ParameterName(
        name = "orderInfo"
    ) InterIsChargeBean?
    ) -> Unit
) : RespSubscriber<InterIsChargeBean>(helper1, b
) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The first argument is true here just as on success, so only the choice of callback tells
        // the two paths apart.
        nextError.invoke(true, null)

    }

    override fun onSuccess(it: Resp<InterIsChargeBean>?, msg: String?) {
        // There is no null check: a null response or null data arrives as true with null.
        nextSuccess.invoke(true, it?.data)
    }
}
