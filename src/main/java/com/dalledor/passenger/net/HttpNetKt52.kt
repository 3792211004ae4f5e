/*
 * Requests AppBasicData for a caller that only takes a success lambda; errors are logged after the
 * inherited handling and not passed on.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class HttpNetKt52(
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
        // The null check lets nextSuccess take a non-null AppBasicData; when data is missing, no
        // callback runs at all.
        if (it?.data != null ) {
            nextSuccess.invoke(it.data)
        }


    }
}
