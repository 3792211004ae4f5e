/*
 * Handles a LoginBean response through RespSubscriber, passing non-null data to next and only
 * logging errors.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp

/**
 * 用户登录
 */
class HttpNetKt65(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (LoginBean) -> Unit
) : RespSubscriber<LoginBean>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // There is no failure callback; after super.onError, the code and message are only logged.
        Log.e("utils", "code = $code , msg = $msg ")
    }
    override fun onSuccess(resp: Resp<LoginBean>?, message: String?) {
        // next runs only when data is non-null, so a null response or null data produces no
        // callback at all.
        resp?.data?.let { next.invoke(it) }
    }
}
