/*
 * Handles one reply of a polled running-order request: a non-null RunOrderBean goes to next with
 * true, an empty payload with false, and errors stop at the base class and the log.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

class RunOrderPollSubscriber(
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

    override fun onSuccess(t: Resp<RunOrderBean?>?, msg: String?) {
        // A null Resp or null data both take the else branch, giving next(false, null).
        if (t?.data != null) {
            next?.invoke(true, t.data)
        } else {
            next?.invoke(false, null)
        }
    }
}
