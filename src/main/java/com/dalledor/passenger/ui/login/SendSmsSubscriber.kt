/*
 * Handles the SMS send response from LoginCodeActivity.sendSms. Success starts the activity's
 * countdown, and errors are passed to the base subscriber and logged.
 */
package com.dalledor.passenger.ui.login

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class SendSmsSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    isShowDialog: Boolean,
    baseHelper: RequestHelper,
    flag: Boolean,
    private val activity: LoginCodeActivity
) : RespSubscriber<String>(baseHelper,flag) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<String>?, msg: String?) {
        // The ?. skips the start when the activity has not created the timer yet.
        activity.mCountDownTimer?.start()
    }

}
