/*
 * Maps a pay-result response to (ok, bean) callbacks: success passes true with the data, possibly
 * null, and failure builds a PayResultBean holding the server message and passes false.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

class SecondPayResultSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    private val next: (Boolean, PayResultBean?) -> Unit,
    private val nextError: (Boolean, PayResultBean?) -> Unit
) : RespSubscriber<PayResultBean>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val bean = PayResultBean()
        bean.msg = msg
        // Only error code 99 sets is0Pay; code 500, for example, leaves it as PayResultBean sets
        // it.
        if (code == 99) {
            bean.is0Pay = true
        }
        nextError(false, bean)
    }

    override fun onSuccess(t: Resp<PayResultBean>?, httoInfo: String?) {
        next(true, t?.data)
    }
}
