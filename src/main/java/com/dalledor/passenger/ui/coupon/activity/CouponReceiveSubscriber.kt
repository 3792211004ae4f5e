/*
 * Handles the response to the coupon-claim request sent by CouponInfoActivity.getNext.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.util.Log
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class CouponReceiveSubscriber(private val errorToast: Boolean,
                              private val helper: RequestHelper,
                              private val isShowDialog: Boolean,
                              helper1: RequestHelper,
                              b: Boolean,
                              private val activity: CouponInfoActivity)
    : RespSubscriber<String>(helper1, b) {
    /**
     * Only the fourth and fifth constructor arguments reach RespSubscriber; the first is returned
     * here.
     */
    override fun showToast() = errorToast


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * The response body is ignored: any success shows the confirmation toast and then finishes the
     * activity.
     */
    override fun onSuccess(resp: Resp<String>?, msg: String?) {
        Toast.makeText(activity,"领取成功",Toast.LENGTH_SHORT).show()
        activity.run { finish() }
    }
}
