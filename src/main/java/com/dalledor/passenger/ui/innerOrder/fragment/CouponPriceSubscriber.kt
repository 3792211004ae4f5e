/*
 * Applies the server's recalculated price after the passenger picks coupons in
 * OrderArriveFragment.getCouponPriceInfo. It writes the discount line and the payable amount
 * straight into the fragment's views and reads the original amount from the fragment's
 * orderBeanUtils. The coupon-id list passed in decides which amount is shown.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.models.InnerCouponPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import kotlinx.android.synthetic.main.fragment_order_arrive.view.*
import java.math.RoundingMode
import java.text.DecimalFormat

class CouponPriceSubscriber(private val errorToast: Boolean,
                            private val helper: RequestHelper,
                            private val isShowDialog: Boolean,
                            requestHelper: RequestHelper,
                            showProgress: Boolean,
                            private val fragment: OrderArriveFragment,
                            private val listCoupon: ArrayList<Any?>) :
        RespSubscriber<InnerCouponPriceBean>(requestHelper, showProgress) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<InnerCouponPriceBean>?, message: String?) {
        val data = resp?.data

        fragment.requireView().fragment_order_couponInfo.text = "订单金额：${fragment.orderBeanUtils.money}元 优惠券已抵扣${data?.discountAmount ?: 0}元"
        fragment.requireView().fragment_order_couponInfo.visible()
        // With no coupon chosen, the original order money is shown as it is. Otherwise
        // afterDiscountAmount is formatted: missing, empty, the text "null" or any zero value
        // gives "0.00", and anything else gets two decimals with ties rounded down, so "2.125"
        // becomes "2.12" and "7" becomes "7.00".
        if (listCoupon.isEmpty()) fragment.requireView().fragment_order_money.text = "${fragment.orderBeanUtils.money}"
        else {
            fragment.requireView().fragment_order_money.text =
                    when {
                        (data?.afterDiscountAmount.isNullOrEmpty()) -> "0.00"
                        data?.afterDiscountAmount == "null" -> "0.00"
                        data?.afterDiscountAmount!!.toDouble() == 0.00 -> "0.00"
                        data.afterDiscountAmount!!.toDouble() == -0.00 -> "0.00"
                        else -> DecimalFormat("0.00").apply {
                            roundingMode = RoundingMode.HALF_DOWN
                        }.format(data.afterDiscountAmount!!.toDouble())
                    }

        }
        // A response without data hides the discount line again after it was made visible above,
        // where the deducted amount would have read 0.
        if (resp?.data == null)
            fragment.requireView().fragment_order_couponInfo.invisible()
    }

}
