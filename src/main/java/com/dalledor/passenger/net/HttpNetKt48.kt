/*
 * Reports a request whose reply body is not needed: every success call gives nextSuccess true plus
 * a fixed Chinese message, and errors are logged under tag utils and sent to nextError as false
 * and null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class HttpNetKt48(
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

    override fun onSuccess(it: Resp<InterOrderInfoBean>?, msg: String?) {
        // The response is ignored, so a null or empty reply still counts as success.
        nextSuccess.invoke(true, "取消成功")
    }
}
