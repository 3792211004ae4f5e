/*
 * Turns the payment result request into next and nextError callbacks. A success forwards its data
 * with true. An error always yields false plus a new PayResultBean rather than null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

class PayResultSubscriber2(val errorToast: Boolean,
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
        // Only error code 99 sets is0Pay on that bean; any other code leaves it at its default.
        if (code == 99)
            resultBean.is0Pay = true
        nextError.invoke(false, resultBean)
    }

    override fun onSuccess(resp: Resp<PayResultBean>?, extra: String?) {
        // Unlike the order subscribers, null data here still passes true.
        next.invoke(true, resp?.data)
    }

}
