/*
 * Handles a BalanceBean response through RespSubscriber. On success next receives the data, which
 * may be null. On error the code and message are logged and onFailure receives null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * 查询用户账户余额
 */
class HttpNetKt67(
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
        // A null response and a response with null data both arrive at next as null, so next must
        // handle null.
        next.invoke(resp?.data)
    }
}
