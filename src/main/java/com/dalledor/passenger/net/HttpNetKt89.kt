/*
 * Handles a SafetyMessageBean list response in two steps. It saves a non-null list through
 * SecurityTextUtils.get().setSecurityText, then forwards the data, possibly null, to
 * onSuccessCallback. A failure passes through base handling and an error log before
 * onErrorCallback receives null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

class HttpNetKt89(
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
        // Storing happens before the callback, so code run by the callback already sees the new
        // security text. A null list leaves the stored text untouched.
        resp?.data?.let {
            SecurityTextUtils.get().setSecurityText(it)
        }
        onSuccessCallback(resp?.data)
    }

}
