/*
 * Handles a list-of-SafetyMessageBean response through RespSubscriber. On success a non-null list
 * is handed to SecurityTextUtils.get().setSecurityText before next receives it. On error the code
 * and message are logged and onFailure gets null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

/**
 * 获取安全提示信息
 */
class HttpNetKt64(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (List<SafetyMessageBean>?) -> Unit,
    private val onFailure: (List<SafetyMessageBean>?) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, message: String?) {
        // The let skips setSecurityText when the response or its data is null, yet next is still
        // invoked with that null, so callers must handle it.
        resp?.data?.let { SecurityTextUtils.get().setSecurityText(it) }
        next.invoke(resp?.data)
    }
}
