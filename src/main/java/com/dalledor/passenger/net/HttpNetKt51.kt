/*
 * Fetches AppBasicData and passes it to nextSuccess only when present; there is no error callback,
 * so failures end at the base handler and the log.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class HttpNetKt51(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?,  private val nextSuccess: (@ParameterName(
        name = "it"
    ) AppBasicData
    ) -> Unit
) : RespSubscriber<AppBasicData>(helper1, b
) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

    }

    override fun onSuccess(it: Resp<AppBasicData>?, msg: String?) {
        // A null response or null data calls nothing, so the caller hears nothing back.
        if (it?.data != null ) {
            nextSuccess.invoke(it.data)
        }


    }
}
