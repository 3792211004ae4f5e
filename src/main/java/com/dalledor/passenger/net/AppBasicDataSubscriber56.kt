/*
 * Handles the reply to an AppBasicData request. On success the data goes to the next callback. On
 * error the base subscriber runs first, then the code and message are logged. Only helper and flag
 * reach the base constructor; the other arguments go into this class's own fields.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp

class AppBasicDataSubscriber56 : RespSubscriber<AppBasicData> {

    private var errorToast = false
    private var helper: RequestHelper? = null
    private var isShowDialog = false
    private var next: (it: AppBasicData) -> Unit

    override fun showToast(): Boolean {
        return errorToast
    }

    constructor(
        errorToast: Boolean,
        requestHelper: RequestHelper?,
        isShowDialog: Boolean,
        helper: RequestHelper?,
        flag: Boolean?,
        next: (it: AppBasicData) -> Unit
    ) : super(helper, flag) {
        this.errorToast = errorToast
        this.helper = requestHelper
        this.isShowDialog = isShowDialog
        this.next = next
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<AppBasicData>?, message: String?) {
        // A null response or null data skips next, so the caller gets no callback at all.
        resp?.data?.let { next(it) }
    }
}
