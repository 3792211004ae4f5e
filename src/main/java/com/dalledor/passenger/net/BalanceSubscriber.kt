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

    /**
     * Unlike errorToast and the callbacks, mHelper and isShow go straight to RespSubscriber; helper
     * is not read, and isShowDialog only stands in for a null isShow. onError always calls
     * nextOnError with null, so callers get a signal on failure too.
     */
    constructor(
        errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        mHelper: RequestHelper,
        isShow: Boolean?,
        next: (BalanceBean?) -> Unit,
        nextOnError: (BalanceBean?) -> Unit
    ) : this(errorToast, mHelper, isShow ?: isShowDialog, next, nextOnError)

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
