/*
 * Handles the reply to an intercity order cancel request for RunInterOrderActivity. On success it
 * asks the activity to reload the order and then opens InterCancelOkActivity. Failures go through
 * the base RespSubscriber handling and are logged.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.activity.InterCancelOkActivity

import org.jetbrains.anko.startActivity

class CancelFeeSubscriber(private val errorToast: Boolean, private val helper: RequestHelper?, private val isShowDialog: Boolean, requestHelper: RequestHelper?, enabled: Boolean?,private val activity: RunInterOrderActivity) : RespSubscriber<InterOrderInfoBean>(requestHelper,enabled) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
    }

    /**
     * The id is read from the activity's orderBeanUtils after setNewData is called. It is passed
     * to InterCancelOkActivity as the "orderId" extra.
     */
    override fun onSuccess(respX: Resp<InterOrderInfoBean>?, path:String?) {

        activity.setNewData()
        activity.startActivity<InterCancelOkActivity>("orderId" to activity.orderBeanUtils.id)
    }
}
