/*
 * Delivers the result of the claim-mode detail query to CouponInfoActivity, which fills the coupon
 * card first and then the lower section.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class CouponInfoSubscriber(private val errorToast: Boolean,
                           private val helper: RequestHelper,
                           private val isShowDialog: Boolean,
                           helper1: RequestHelper,
                           b: Boolean,
                           private val activity: CouponInfoActivity)

    : RespSubscriber<CouponInfoBean>(helper1, b) {
    override fun showToast() = errorToast


    /**
     * After the base handling, code and message are also logged under the tag "utils".
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

    }

    /**
     * A null response becomes null data, which both view methods accept through safe calls.
     */
    override fun onSuccess(resp: Resp<CouponInfoBean>?, msg: String?) {
        val data = resp?.data
        activity.run {
            initTopView(data)
            initBoottomView(data)
        }



    }
}
