/*
 * Refreshes the order shown by RunInterOrderActivity. A reply with data is copied into the
 * activity's shared order object, and then initBottom is called.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class SetNewDataSubscriber(private val errorToast: Boolean, private val helper: RequestHelper?, private val isShowDialog: Boolean, requestHelper: RequestHelper?, enabled: Boolean?,private val activity:RunInterOrderActivity) : RespSubscriber<InterOrderInfoBean>(requestHelper,enabled) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * An error changes nothing on the screen here beyond the base handling and the log.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
    }

    override fun onSuccess(respX: Resp<InterOrderInfoBean>?, path:String?) {
        // setData runs before initBottom, so the order object already holds the new values when
        // initBottom is called. A null reply or null data leaves the current order as it was.
        if (respX?.data!=null){
            activity.orderBeanUtils.apply {
                setData(respX?.data)
            }
            activity.initBottom()
        }else{
            if (respX!=null){
                respX.data
            }
        }

    }
}
