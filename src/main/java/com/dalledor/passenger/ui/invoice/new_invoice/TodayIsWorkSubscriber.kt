/*
 * Caches in MyApplication.isTips whether today is a working day, and runs next only when it is.
 * The cached value stops later isTips calls from asking the server again.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.TodayIsWorkBean
import com.dalledor.passenger.net.RespSubscriber

class TodayIsWorkSubscriber(
        isShowToast: Boolean,
        val helper: RequestHelper,
        isShowDialog: Boolean,
        helper01: RequestHelper,
        isShowLog: Boolean,
        val next: () -> Unit
) : RespSubscriber<TodayIsWorkBean>(helper01,isShowLog) {


    var isShowToast :Boolean = true
    init {
        this.isShowToast = isShowToast
    }

    override fun showToast() = isShowToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }


    override fun onSuccess(resp: Resp<TodayIsWorkBean>?, msg: String?) {
        val data = resp?.data
        // A response without data caches false. From then on the notice is skipped without a new
        // request, and next does not run.
        MyApplication.isTips =  data?.isWork?:false
        data?.let {
            if (it.isWork)
                next.invoke()
        }
    }

}
