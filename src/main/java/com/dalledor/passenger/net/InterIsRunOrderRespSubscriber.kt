/*
 * Asks whether an intercity order is in progress and delivers the IsOrderingBean from the response
 * to next. Errors run the base handler, are logged, then go to onFailure with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.Resp

/**
 *@describe:城际是否有进行中的订单
 *
 */
class InterIsRunOrderRespSubscriber(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (IsOrderingBean?) -> Unit,
    internal val onFailure: (IsOrderingBean?) -> Unit
) : RespSubscriber<IsOrderingBean>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * next gets null when the response or its data is null, so a null value alone does not mean an
     * error happened.
     */
    override fun onSuccess(d: Resp<IsOrderingBean>?, message: String?) {
        next.invoke(d?.data)
    }
}
