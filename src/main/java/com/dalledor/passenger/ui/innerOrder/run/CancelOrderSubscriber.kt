/*
 * Handles the result of a cancel-order request for RunOrderActivity. On success the response body
 * is ignored: the activity refreshes its order data and then opens InnerCancelOkActivity. On error
 * it logs, and when errorToast is false it also toasts the server message.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.activity.InnerCancelOkActivity
import org.jetbrains.anko.startActivity

class CancelOrderSubscriber : RespSubscriber<String> {
    private var isShowDialog: Boolean = false
    private var helper: RequestHelper
    private var errorToast: Boolean = true
    private var activity: RunOrderActivity

    constructor(errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean, subscriberHelper: RequestHelper, showLoading: Boolean, activity: RunOrderActivity) : super(subscriberHelper, showLoading) {
        this.errorToast = errorToast
        this.helper = helper
        this.isShowDialog = isShowDialog
        this.activity = activity
    }

    /**
     * Hands the constructor's errorToast to the base class; onError reads the same flag to decide
     * whether to show its own toast.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * After the base error handling this also shows the message as a toast when the base class
     * shows none.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        if (!errorToast) Toast.makeText(this.activity,msg,Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(t: Resp<String>?, msg: String?) {
        var data = t?.data
        this.activity.setNewData()
        activity.startActivity<InnerCancelOkActivity>()
    }


}
