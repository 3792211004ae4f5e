/*
 * Handles the invite-coupon reply for RunInterOrderActivity. It shows the coupon dialog only when
 * the reply's activity flag is true and its coupon list is non-empty. Errors go through
 * RespSubscriber and are logged.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InviteCouponBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class InviteCouponSubscriber(private val errorToast: Boolean, private val helper: RequestHelper?, private val isShowDialog: Boolean, requestHelper: RequestHelper?, enabled: Boolean?,private val activity:RunInterOrderActivity) : RespSubscriber<InviteCouponBean>(requestHelper,enabled) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
    }

    override fun onSuccess(respX: Resp<InviteCouponBean>?,path:String?) {
        val data = respX?.data
        // A null reply, null data, or a false or null flag skips the dialog. The == true checks
        // turn any null into false.
        if (data?.activity==true){
            if (data?.coupon?.isNotEmpty()==true){
                activity.showInviteCouponDialog(data?.coupon)
            }
        }


    }
}
