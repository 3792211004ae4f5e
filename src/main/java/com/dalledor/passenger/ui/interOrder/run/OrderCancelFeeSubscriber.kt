/*
 * Decides which cancel dialog RunInterOrderActivity shows after asking whether cancelling the
 * intercity order carries a fee.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class OrderCancelFeeSubscriber(private val errorToast: Boolean, private val helper: RequestHelper?, private val isShowDialog: Boolean, requestHelper: RequestHelper?, enabled: Boolean?,private val activity: RunInterOrderActivity) : RespSubscriber<InterIsChargeBean>(requestHelper,enabled) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * A failed fee check falls back to the plain cancel dialog, after the base handling and the
     * log.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
        activity.showCanaelDialog()
    }

    override fun onSuccess(respX: Resp<InterIsChargeBean>?, path:String?) {
        val data = respX?.data
        // charge is a string: null or exactly "0" means no fee. Any other value, such as "5" or
        // even "0.00", opens the fee dialog with the whole data object.
        if (data?.charge==null||data?.charge=="0"){
            activity.showCanaelDialog()
        }else{
            activity.showCanaelFeeDialog(data)


        }
    }
}
