/*
 * Delivers an account balance result. onSuccess forwards the BalanceBean from the response to
 * next, and onError runs the base handling, logs, then calls onFailure with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * @describe:账户余额
 */
class FirmMoneyRespSubscriber3(
        internal val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean
        , requestHelper: RequestHelper,
        flag: Boolean?,
        internal val next: (BalanceBean?) -> Unit,
        internal val onFailure: (BalanceBean?) -> Unit
) : RespSubscriber<BalanceBean>(requestHelper, flag) {
    /**
     * Returns the errorToast flag supplied by the caller, so each request decides whether this
     * hook answers true.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    override fun onSuccess(d: Resp<BalanceBean>?, message: String?) {
        next.invoke(d?.data)
    }
}
