/*
 * Fills one package purchase record row from its bean. The package name goes into both the icon
 * title and the main title, and buyNumber into both the count and the multiplier labels.
 */
package com.dalledor.passenger.ui.coupon.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponPPurchaseRecordBean

/**
 * 券包购买记录
 */
class CouponPPurchaseRecordAdapter(mData: MutableList<CouponPPurchaseRecordBean>): HFRecyclerAdapter<CouponPPurchaseRecordBean>(mData, R.layout.item_couponp_purchase_record){
    override fun onBind(holder: ViewHolder, position: Int, item: CouponPPurchaseRecordBean?) {
        holder.setText(R.id.item_couponp_p_r_orderNo,item?.packageOrder)
        holder.setText(R.id.item_couponp_p_r_icon_title,item?.packageName)
        holder.setText(R.id.item_couponp_p_r_title,item?.packageName)

        // If item or payTime is null, the template prints null after the label.
        val statusTime = item?.payTime?.toTime("yyyy.MM.dd HH:mm:ss")
        holder.setText(R.id.item_couponp_p_r_time,"购买时间：${statusTime}")
        holder.setText(R.id.item_couponp_p_r_unitprice, item?.packagePrice)
        holder.setText(R.id.item_couponp_p_r_price, item?.orderPrice)

        // A buyNumber of 3 gives 共3件 and ×3.
        holder.setText(R.id.item_couponp_p_r_number, "共${item?.buyNumber}件")
        holder.setText(R.id.item_couponp_p_r_unitnumber, "×${item?.buyNumber}")
    }

}
