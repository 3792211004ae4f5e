package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * The Boolean in next is true only when data is non-null. On error next is never called, and only
 * the base class and the log react.
 */
class RunOrderSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((Boolean, RunOrderBean?) -> Unit)
) : RespSubscriber<RunOrderBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * Resp present with null data is reported as next(false, null), not as an error.
     */
    override fun onSuccess(t: Resp<RunOrderBean?>?, msg: String?) {
        if (t?.data != null) {
            next?.invoke(true, t.data)
        } else {
            next?.invoke(false, null)
        }
    }
}
