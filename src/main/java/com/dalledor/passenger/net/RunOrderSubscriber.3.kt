package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

/**
 * Adapts a run-order response to a (found, data) callback. Errors are logged but never reach next,
 * so a caller waiting on next gets no call when the request fails.
 */
class RunOrderSubscriber(val errorToast: Boolean,
                         val helper: RequestHelper,
                         val isShowDialog: Boolean,
                         requestHelper: RequestHelper,
                         flag: Boolean?,
                         val next: (Boolean, RunOrderBean?) -> Unit
) : RespSubscriber<RunOrderBean>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

    }

    override fun onSuccess(resp: Resp<RunOrderBean>?, extra: String?) {
        // A response with null data is reported as false with null, never as true.
        if (resp?.data != null)
        {
            next.invoke(true,resp?.data)
        }else{
            next.invoke(false,null)
        }
    }

}
