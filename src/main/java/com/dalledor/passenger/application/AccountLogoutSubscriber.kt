/*
 * Handles the result of the logout request: the token key is removed from the default MMKV store
 * whether the call succeeds or fails, and whether a toast is shown follows the showToast
 * constructor flag.
 */
package com.dalledor.passenger.application

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

class AccountLogoutSubscriber (
    private val showToast: Boolean,
    helper: RequestHelper,
    private val showDialog: Boolean,
    mHelper: RequestHelper?,
    isShowDialog: Boolean?,
    val application: MyApplication
) : RespSubscriber<String>(mHelper, isShowDialog) {

    override fun showToast(): Boolean {
        return showToast
    }
    /**
     * Calls the base handler first, then logs and clears the token, so a failed request still
     * leaves the user logged out locally.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
        MMKV.defaultMMKV().removeValueForKey(Const.token)
    }

    override fun onSuccess(resp: Resp<String>?, it: String?) {
        MMKV.defaultMMKV().removeValueForKey(Const.token)
    }
}
