/*
 * Carries a list of history addresses back to the caller. onSuccess passes the response's list to
 * next, and onError passes null to onFailure after calling the base handler and logging.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.HistoryAddressBean
import com.dalledor.passenger.models.Resp

/**
 *@describe:获取历史地址
 *
 */
class HistoryRecordRespSubscriber1(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (List<HistoryAddressBean>?) -> Unit,
    internal val onFailure: (List<HistoryAddressBean>?) -> Unit
) : RespSubscriber<List<HistoryAddressBean>>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * On error the list argument is always null; an empty list can only arrive through next.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    override fun onSuccess(d: Resp<List<HistoryAddressBean>>?, message: String?) {
        next.invoke(d?.data)
    }
}
