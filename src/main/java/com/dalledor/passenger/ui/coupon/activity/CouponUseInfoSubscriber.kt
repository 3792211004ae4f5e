/*
 * Receives the use-mode detail query, sent with recordId and Id, and renders it through the same
 * two CouponInfoActivity methods as the claim-mode subscriber.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class CouponUseInfoSubscriber(private val errorToast: Boolean,
                              private val helper: RequestHelper,
                              private val isShowDialog: Boolean,
                              helper1: RequestHelper,
                              b: Boolean,
                              private val activity: CouponInfoActivity)

    : RespSubscriber<CouponInfoBean>(helper1, b) {
    /**
     * Returns the first constructor argument; the activity passes true, and RespSubscriber itself
     * receives only the fourth and fifth arguments.
     */
    override fun showToast() = errorToast


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * resp?.data may be null; initTopView and initBoottomView handle that through safe calls and
     * their fallback branches.
     */
    override fun onSuccess(resp: Resp<CouponInfoBean>?, msg: String?) {

        val data = resp?.data
        activity.run {
            initTopView(data)
            initBoottomView(data)
        }
    }
}
