/*
 * Adapts an AppBasicData response to one callback; a failure is logged after RespSubscriber
 * handles it and never reaches next.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class AppBasicDataSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (AppBasicData) -> Unit
) : RespSubscriber<AppBasicData>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<AppBasicData>?, httoInfo: String?) {
        // A null response or null data skips next entirely, so the caller gets no call.
        t?.data?.let {
            next(it)
        }
    }


}
