/*
 * Binds coupons the user already owns by letting GetCouponItemAdapter fill the card, then
 * replacing its button, rule, scope and validity texts.
 */
package com.dalledor.passenger.ui.coupon.adapter

import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean

class MyCouponItemAdapter(mData:MutableList<CouponInfoBean>):GetCouponItemAdapter(mData) {

    override fun onBind(holder: ViewHolder, position: Int, data: CouponInfoBean?) {
        super.onBind(holder, position, data)
        holder.setText(R.id.tv_use,"立即使用")
        holder.setText(R.id.item_coupon_feel1,"使用规则")
        holder.setText(R.id.tv_useRange,getScope(data))
        // Without an end time it shows the days left, e.g. useValidDate 7 gives 有效期剩余7天. Otherwise
        // it shows the end time formatted as yyyy-MM-dd followed by 前使用.
        holder.setText(R.id.tv_data,if (data?.useEndTime == null) "有效期剩余${data?.useValidDate}天" else "${data?.useEndTime?.toTime("yyyy-MM-dd")}前使用")
    }
}
