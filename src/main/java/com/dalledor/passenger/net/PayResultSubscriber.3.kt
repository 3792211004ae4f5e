package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

/**
 * On failure the callback still gets a fresh PayResultBean rather than null.
 */
class PayResultSubscriber(val errorToast: Boolean,
                       val helper: RequestHelper,
                       val isShowDialog: Boolean,
                       requestHelper: RequestHelper,
                       flag: Boolean?,
                       val next: (Boolean, PayResultBean?) -> Unit,
                       val nextError: (Boolean, PayResultBean?) -> Unit
) : RespSubscriber<PayResultBean>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val resultBean = PayResultBean()
        // Only code 99 marks the result through set0Pay(true); every other error code leaves the
        // fresh bean at its defaults.
        if (code == 99)
            resultBean.set0Pay(true)
        nextError.invoke(false, resultBean)
    }

    override fun onSuccess(resp: Resp<PayResultBean>?, extra: String?) {
        // Reports true even when data is null.
        next.invoke(true, resp?.data)
    }

}
