/*
 * Hands the LoginBean from a successful request to a single callback. There is no failure
 * callback, so errors only reach the base handler and the log.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp

class UserInfoSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                         requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: LoginBean) -> Unit
) : RespSubscriber<LoginBean>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<LoginBean>?, msg: String?) {
        val data = resp?.data
        // next takes a LoginBean that cannot be null, so when resp or its data is null the call
        // ends without invoking next at all.
        if (data != null) {
            next.invoke(data)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
