/*
 * Reports through a single callback whether a running-order response carried data: true with the
 * RunOrderBean when data is present, otherwise false with null. Errors only go to the base handler
 * and the log, and the callback is not called for them.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean

class OrderInfoSubscriber(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: ((Boolean, RunOrderBean?) -> Unit)
) :
    RespSubscriber<RunOrderBean>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<RunOrderBean>?, extra: String?) {
        if(resp?.data!=null){
            onSuccessCallback(true,resp?.data)
        }else{
            onSuccessCallback(false,null)
        }
    }
}
