/*
 * Handles a FirmBalanceDetailBean response through RespSubscriber. On success next receives the
 * data, which may be null. On error the code and message are logged and onFailure receives null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp

/**
 * 查询资金账号余额详情
 */
class HttpNetKt66(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (FirmBalanceDetailBean?) -> Unit,
    private val onFailure: (FirmBalanceDetailBean?) -> Unit
) : RespSubscriber<FirmBalanceDetailBean>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<FirmBalanceDetailBean>?, message: String?) {
        // A successful response without data still reaches next as null, so next must accept null
        // just as onFailure does.
        next.invoke(resp?.data)
    }
}
