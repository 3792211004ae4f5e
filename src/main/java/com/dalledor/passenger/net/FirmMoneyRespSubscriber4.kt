/*
 * Follows the same balance flow as the other BalanceBean subscriber. The response data goes to
 * next, while an error is passed to the base class, logged under the "utils" tag and reported as
 * onFailure(null).
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 *@describe:账户余额
 *
 */
class FirmMoneyRespSubscriber4(
        internal val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean
        , requestHelper: RequestHelper,
        flag: Boolean?,
        internal val next: (BalanceBean?) -> Unit,
        internal val onFailure: (BalanceBean?) -> Unit
) : RespSubscriber<BalanceBean>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * Forwards d?.data without a check, so a null response or null data reaches next as null.
     */
    override fun onSuccess(d: Resp<BalanceBean>?, message: String?) {
        next.invoke(d?.data)

    }

}
