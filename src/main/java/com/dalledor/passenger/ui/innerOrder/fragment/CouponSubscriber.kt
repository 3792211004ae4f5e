/*
 * Receives the coupons available for the order and stores them on OrderArriveFragment. The full
 * list goes to priceBean, and the coupons whose innerUseCoupon returns a value for the order's
 * record go to select, which the selection dialog uses as its preselection. Only a non-empty list
 * reveals the coupon row, and the dialog opens only when the request was made with showDialog
 * true.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import kotlinx.android.synthetic.main.fragment_order_arrive.view.*

class CouponSubscriber(private val errorToast: Boolean,
                       private val helper: RequestHelper,
                       private val isShowDialog: Boolean,
                       requestHelper: RequestHelper,
                       showProgress: Boolean,
                       private val fragment: OrderArriveFragment,
                       private val showDialog: Boolean) :
        RespSubscriber<List<CouponInfoBean>>(requestHelper, showProgress) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<CouponInfoBean>>?, message: String?) {
        resp?.data?.let {
            // An empty list leaves priceBean null, so the next tap on the coupon row asks the
            // server again.
            if (it.isNullOrEmpty()) return
            fragment.priceBean = it
            fragment.requireView().fragment_order_coupon.visible()
            val list = arrayListOf<CouponInfoBean>()
            it.forEach { n ->
                n.innerUseCoupon(fragment.orderBeanUtils.record)?.let { b ->
                    list.add(b)
                }
            }

            fragment.select = list
            if (showDialog) fragment.showCouponDialog()
        }
    }

}
