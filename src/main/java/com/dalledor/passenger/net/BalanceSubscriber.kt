package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * Error always hands null to nextError; success forwards data as is, possibly null.
 */
class BalanceSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (BalanceBean?) -> Unit
        ,
        private val nextError: (BalanceBean?) -> Unit
) : RespSubscriber<BalanceBean>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError(null)
    }

    override fun onSuccess(t: Resp<BalanceBean>?, httoInfo: String?) {
        next(t?.data)
    }
}
