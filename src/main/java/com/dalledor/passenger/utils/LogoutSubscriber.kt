/*
 * Handles the reply to a logout request, and removes the saved login token from the default MMKV
 * store whether the call succeeds or fails. The token is cleared even when the server rejects the
 * logout. On failure, the parent's error handling runs first, then the code and message are
 * logged. Whether the parent shows an error toast depends on the errorToast flag.
 */
package com.dalledor.passenger.utils

import android.content.Context
import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.tencent.mmkv.MMKV

class LogoutSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    subscriberHelper: RequestHelper,
    b: Boolean,
    private val context: Context,
) : RespSubscriber<String>(subscriberHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = ${code} , msg = ${msg} ")
        MMKV.defaultMMKV().removeValueForKey(Const.token)
    }

    override fun onSuccess(resp: Resp<String>?, result: String?) {
        MMKV.defaultMMKV().removeValueForKey(Const.token)
    }

}
