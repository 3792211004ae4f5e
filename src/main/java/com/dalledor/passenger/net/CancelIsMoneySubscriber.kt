/*
 * Turns a cancel-related response into callbacks: RespSubscriber, given mHelper and isShow, routes
 * results to onSuccess or onError, which call next or nextOnError.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.Resp

class CancelIsMoneySubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((Boolean, CancelIsMoneyBean?) -> Unit),
    private val nextOnError: ((Boolean, CancelIsMoneyBean?) -> Unit)
) : RespSubscriber<CancelIsMoneyBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // nextOnError still gets true as its flag, with a null bean, so only which callback runs
        // marks the failure.
        nextOnError.invoke(true,null)
    }

    override fun onSuccess(t: Resp<CancelIsMoneyBean?>?, msg: String?) {
        next?.invoke(true, t?.data)
    }
}
