package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * Response handler for BalanceBean requests. helper and isShowDialog are stored but never read.
 */
class BalanceSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: BalanceBean?) -> Unit, private val errorNext: (t: BalanceBean?) -> Unit) : RespSubscriber<BalanceBean>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * super runs first, then the error is logged and errorNext gets null.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    /**
     * Null data is passed to next as it is.
     */
    override fun onSuccess(resp: Resp<BalanceBean>?, message: String?) {
        next.invoke(resp?.data)
    }
}
