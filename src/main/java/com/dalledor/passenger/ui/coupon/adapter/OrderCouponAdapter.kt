/*
 * Binds each order coupon to a row that shows its title and the discount actually applied.
 */
package com.dalledor.passenger.ui.coupon.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.OrderCouponBean

class OrderCouponAdapter(mData: MutableList<OrderCouponBean>) : HFRecyclerAdapter<OrderCouponBean>(mData, R.layout.item_order_coupon_list) {

    override fun onBind(holder: ViewHolder, position: Int, data: OrderCouponBean?) {
        when (data?.couponType) {
            "1" -> {
            }
            "2" -> {
            }
            "3" -> {
            }
            "4" -> {
            }
        }
        holder.setText(R.id.item_dialog_order_coupon_title, data?.couponTitle)
        // A null amount falls back to 0.0, so the row reads 优惠-0.0元 instead of printing null.
        holder.setText(R.id.item_dialog_order_coupon_info, "优惠-${data?.actualPreferenceAmount ?: 0.0}元")
    }

}
