/*
 * Receives the coupon-list response for MyInnerCouponFragment and writes the returned content into
 * that fragment's adapter.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CouponInfoListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * errorToast decides showToast, and requestHelper and b are passed to RespSubscriber.
 */
class MyInnerCouponInitDataSubscriber(private val errorToast: Boolean,
                                      private val helper: RequestHelper,
                                      private val isShowDialog: Boolean,
                                      requestHelper: RequestHelper,
                                      b: Boolean,
                                      private val fragment: MyInnerCouponFragment):
    RespSubscriber<CouponInfoListBean>(requestHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Keeps the base error handling, then logs the code and message under the tag utils.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * pageIndex is read when the response arrives, so it reflects the fragment's latest refresh or
     * load-more; a null response or data passes null content to the adapter.
     */
    override fun onSuccess(response: Resp<CouponInfoListBean>?, code: String?) {
        val couponListBean = response?.data
        // The first page replaces the list, later pages are appended
        if (fragment.pageIndex == 1) {
            fragment.adapter.setData(couponListBean?.content)

        } else {
            fragment.adapter.addData(couponListBean?.content)
        }
    }
}
