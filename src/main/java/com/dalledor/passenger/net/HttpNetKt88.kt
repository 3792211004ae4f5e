/*
 * Receives a list of SafetyMessageBean. A non-null list is first stored in the SecurityTextUtils
 * instance, then the same data goes to onSuccessCallback. On error it runs the base handling, logs
 * the code and message, and calls onErrorCallback with null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

class HttpNetKt88(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: (List<SafetyMessageBean>?) -> Unit,
    private val onErrorCallback: (List<SafetyMessageBean>?) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(baseHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, text: String?) {
        // The store is skipped when the response or its data is null, but onSuccessCallback still
        // runs and receives null.
        resp?.data?.let {
            SecurityTextUtils.get().setSecurityText(it)
        }
        onSuccessCallback(resp?.data)
    }

}
