/*
 * Routes a payment-result response into callbacks: successes reach next with the payload, while
 * errors are turned into a PayResultBean carrying the server message and sent to nextOnError.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

class PayResultRetrySubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((Boolean, PayResultBean?) -> Unit),
    private val nextOnError: ((Boolean, PayResultBean?) -> Unit)
) : RespSubscriber<PayResultBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val temp=PayResultBean()
        temp.msg=msg;
        // Only code 99 sets is0Pay; for example code 99 gives is0Pay true, while code 500 leaves
        // it at its default.
        if (code == 99) {
            temp.is0Pay = true
        }
        nextOnError.invoke(false,temp )
    }

    override fun onSuccess(t: Resp<PayResultBean?>?, msg: String?) {
        next?.invoke(true, t?.data)
    }
}
