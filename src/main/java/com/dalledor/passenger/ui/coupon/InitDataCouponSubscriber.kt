/*
 * Receives coupon details for claim mode and passes the bean to CouponInfoActivity, filling the
 * top card first and then the lower section. Only the fourth and fifth constructor arguments reach
 * RespSubscriber, and showToast reports errorToast.
 */
package com.dalledor.passenger.ui.coupon

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class InitDataCouponSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    showDialog: Boolean,
    private val activity: CouponInfoActivity
) : RespSubscriber<CouponInfoBean>(requestHelper, showDialog) {

    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Base error handling runs first; the code and message are then logged under the tag utils.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * A null response or missing data is passed on to both view methods as null.
     */
    override fun onSuccess(data: Resp<CouponInfoBean>?, msg: String?) {
        val bean = data?.data
        activity.initTopView(bean)
        activity.initBoottomView(bean)
    }
}
