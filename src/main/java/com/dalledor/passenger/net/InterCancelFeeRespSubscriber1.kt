/*
 * Returns the charge information for cancelling an intercity order through two-argument callbacks.
 * next gets true with the response data, and onFailure gets true with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.Resp

/**
 *@describe:城际订单取消费用
 *
 */
class InterCancelFeeRespSubscriber1(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (Boolean, InterIsChargeBean?) -> Unit,
    internal val onFailure: (Boolean, InterIsChargeBean?) -> Unit
) : RespSubscriber<InterIsChargeBean>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * The Boolean is true on both paths, so it does not mark success; only the callback chosen and
     * the null bean do.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(true, null)
    }

    override fun onSuccess(d: Resp<InterIsChargeBean>?, message: String?) {
        next.invoke(true, d?.data)
    }
}
