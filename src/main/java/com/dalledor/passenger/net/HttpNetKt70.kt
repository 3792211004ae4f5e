/*
 * Handles an InterOrderInfoBean response through RespSubscriber. It reports to next or onFailure
 * with a Boolean flag alongside the order data.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

/**
 * 查询跨城订单信息
 */
class HttpNetKt70(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (Boolean, InterOrderInfoBean?) -> Unit,
    private val onFailure: (Boolean, InterOrderInfoBean?) -> Unit
) : RespSubscriber<InterOrderInfoBean>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // Errors also report false with null, but through onFailure rather than next.
        onFailure.invoke(false, null)
    }
    override fun onSuccess(resp: Resp<InterOrderInfoBean>?, message: String?) {
        // The flag is true only when data is non-null. A null response or null data calls
        // next(false, null), so callers can branch on the flag instead of checking the bean.
        if (resp?.data != null) {
            next.invoke(true, resp.data)
        } else {
            next.invoke(false, resp?.data)
        }
    }
}
