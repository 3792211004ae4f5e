package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

/**
 * Same shape as BalanceSubscriber for a plain String payload. A failure always reaches nextOnError
 * with null after the base class has handled it.
 */
class StringSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((String?) -> Unit),
    private val nextOnError: ((String?) -> Unit)
) : RespSubscriber<String?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextOnError?.invoke(null)
    }

    override fun onSuccess(t: Resp<String?>?, msg: String?) {
        // A null Resp or null data still reaches next as null. Success and "no data" are not told
        // apart here.
        next?.invoke(t?.data)
    }
}
