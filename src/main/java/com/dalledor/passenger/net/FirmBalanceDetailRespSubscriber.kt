/*
 * Wraps a request for account detail data. On success it hands the decoded FirmBalanceDetailBean
 * to next, and on error it gives null to onFailure; errorToast is returned through showToast.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp

/**
 * @describe:账户明细
 */
class FirmBalanceDetailRespSubscriber(
        internal val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean
        , requestHelper: RequestHelper,
        flag: Boolean?,
        internal val next: (FirmBalanceDetailBean?) -> Unit,
        internal val onFailure: (FirmBalanceDetailBean?) -> Unit
) : RespSubscriber<FirmBalanceDetailBean>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Lets the base class handle the error first, then logs the code and message and reports
     * failure with no data.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * A successful call can still carry null, because d or its data field may be null, so next
     * must accept null.
     */
    override fun onSuccess(d: Resp<FirmBalanceDetailBean>?, message: String?) {
        next.invoke(d?.data)
    }
}
