package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

/**
 * Error always passes null to nextError; success may also pass null when data is missing.
 */
class StringSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (String?) -> Unit,
        private val nextError: (String?) -> Unit
) : RespSubscriber<String>(helper, isShowDialog) {

    /**
     * Same shape as BalanceSubscriber for a plain String payload. A failure always reaches
     * nextOnError with null after the base class has handled it. mHelper and isShow go to
     * RespSubscriber; helper is not read, and isShowDialog only stands in for a null isShow.
     */
    constructor(
        errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        mHelper: RequestHelper,
        isShow: Boolean?,
        next: (String?) -> Unit,
        nextOnError: (String?) -> Unit
    ) : this(errorToast, mHelper, isShow ?: isShowDialog, next, nextOnError)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError(null)
    }

    override fun onSuccess(t: Resp<String>?, httoInfo: String?) {
        next(t?.data)
    }

    /**
     * Success always reports true, even when the data is null.
     */
    class WithFlag(val errorToast: Boolean,
                   val helper: RequestHelper,
                   val isShowDialog: Boolean,
                   requestHelper: RequestHelper,
                   flag: Boolean?,
                   val next: (Boolean, String?) -> Unit,
                   val nextError: (Boolean, String?) -> Unit
    ) : RespSubscriber<String>(requestHelper, flag) {

        override fun showToast(): Boolean = errorToast

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
            // Failure passes false with an empty string rather than null, so callers cannot tell it
            // from an empty success by the string alone.
            nextError.invoke(false, "")


        }

        override fun onSuccess(resp: Resp<String>?, extra: String?) {
            next.invoke(true, resp?.data)
        }

    }
}
