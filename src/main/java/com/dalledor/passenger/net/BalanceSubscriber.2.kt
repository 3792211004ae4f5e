package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp

/**
 * Unlike errorToast and the callbacks, mHelper and isShow go straight to RespSubscriber. onError
 * always calls nextOnError with null, so callers get a signal on failure too.
 */
class BalanceSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((BalanceBean?) -> Unit),
    private val nextOnError: ((BalanceBean?) -> Unit)
) : RespSubscriber<BalanceBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextOnError.invoke(null)
    }

    override fun onSuccess(t: Resp<BalanceBean?>?, msg: String?) {
        // An empty response or empty data still calls next, with null, so callers must handle a
        // null BalanceBean.
        next?.invoke(t?.data)
    }
}
