/*
 * Handles the reply of a request whose success needs no payload: any success, whatever the
 * response holds, calls nextSuccess with true and a fixed Chinese message, and any error is logged
 * and sent to nextError as false with no order.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class HttpNetKt44(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val nextSuccess: (@ParameterName(
        name = "isOrder"
    ) Boolean, @ParameterName(
        name = "it"
    ) String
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
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

        nextError.invoke(false, null)
    }

    /**
     * The response and msg are not read, so even a null response reports true.
     */
    override fun onSuccess(it: Resp<InterOrderInfoBean>?, msg: String?) {

        nextSuccess.invoke(true, "取消成功")
    }
}
