/*
 * Adapts a RespSubscriberData into one success lambda: the decoded data goes to success, showToast
 * answers with errorToast, and errors get the base handling and then a log line.
 */
package com.dalledor.passenger.utils

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.net.RespSubscriberData

class ExtensionDataSubscriber106<T>(
    private val success: (String?, T?) -> Unit,
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    b: Boolean?
) : RespSubscriberData<T>(baseHelper, b) {

    /**
     * The lambda takes the message first and the data second, the reverse of this method's order.
     */
    override fun onSuccess(t: T?, msg: String?) {
        success.invoke(msg, t)

    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }
}
