/*
 * Wraps the inter-city order info request so callers get a flag with the bean. The flag is true
 * only when a successful response carries data. Every error calls nextError with false and null,
 * after the base handling and a log line.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class InterOrderInfoSubscriber(val errorToast: Boolean,
                               val helper: RequestHelper,
                               val isShowDialog: Boolean,
                               requestHelper: RequestHelper,
                               flag: Boolean?,
                               val next: (Boolean, InterOrderInfoBean?) -> Unit,
                               val nextError: (Boolean, InterOrderInfoBean?) -> Unit
) : RespSubscriber<InterOrderInfoBean>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError.invoke(false, null)

    }

    override fun onSuccess(resp: Resp<InterOrderInfoBean>?, extra: String?) {
        // For example, a success whose resp or data is null calls next(false, null), so callers
        // must check the flag.
        if (resp?.data != null) {
            next.invoke(true, resp?.data)
        } else {
            next.invoke(false, resp?.data)
        }
    }

}
