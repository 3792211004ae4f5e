/*
 * Processes a BalanceBean response through RespSubscriber. On success it forwards the data,
 * possibly null, to next. On error it logs the code and message and calls onFailure with null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * 查询账户余额
 */
class HttpNetKt68(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (BalanceBean?) -> Unit,
    private val onFailure: (BalanceBean?) -> Unit
) : RespSubscriber<BalanceBean>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<BalanceBean>?, message: String?) {
        // Success with no data is not treated as failure; next is called with null instead.
        next.invoke(resp?.data)
    }
}
