/*
 * Fetches a firm token as a plain String. The response data goes to next, and errors reach
 * onFailure with null after the base class and the log have seen them.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp

/**
 * @describe:获取firmToken
 */
class FirmTokenRespSubscriber(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (String?) -> Unit,
    internal val onFailure: (String?) -> Unit
) : RespSubscriber<String>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * A null response or null data gives next a null token, so the callback must handle null.
     */
    override fun onSuccess(d: Resp<String>?, message: String?) {
        next.invoke(d?.data)
    }
}
