/*
 * Renders each coupon as a selectable row: the title, a rule line chosen by couponType, and a
 * background plus check mark driven only by the item's isSelect flag. The check box is made
 * non-clickable and non-focusable, so its state changes only when the row is rebound, not when it
 * is tapped.
 */
package com.dalledor.passenger.ui.coupon.adapter

import android.widget.CheckBox

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.ui.coupon.utils.CouponInfoSelectUtils

class CouponInnerSelectAdapter(mData: MutableList<CouponInfoBean>, var utils: CouponInfoSelectUtils) : HFRecyclerAdapter<CouponInfoBean>(mData, R.layout.item_coupon_inner_select) {
    override fun onBind(viewHolder: ViewHolder, pos: Int, item: CouponInfoBean?) {
        val  checkBox = viewHolder.bind<CheckBox>(R.id.item_coupon_select_checkbox)
        viewHolder.setText(R.id.item_coupon_select_title, item?.couponTitle)
        checkBox.isClickable = false
        checkBox.isFocusable = false
        // A null item or a type outside 1 to 5 sets no rule text, so the row keeps whatever text
        // the view already held.
        when(item?.couponType){ // 优惠券类型:1满减,2立减,3满额折扣,4折扣,5最高减免
            1 -> {
                // With useLimitAmount 50 and maxDeductionAmount 10 this reads 满50元减10元.
                viewHolder.setText(R.id.item_coupon_select_info, "满${item.useLimitAmount}元减${item.maxDeductionAmount}元")
            }
            2 -> {
                viewHolder.setText(R.id.item_coupon_select_info, "减${item.maxDeductionAmount}元")
            }
            3 -> {
                viewHolder.setText(R.id.item_coupon_select_info, "满${item.useLimitAmount}元享${item.discount}折（最高减${item.maxDeductionAmount}元）")
            }
            4 -> {
                viewHolder.setText(R.id.item_coupon_select_info, "享${item.discount}折（最高减${item.maxDeductionAmount}元）")
            }
            5 -> {
                viewHolder.setText(R.id.item_coupon_select_info, "最高减免${item.maxDeductionAmount}")
            }
        }
        // Both branches write the background, both text colours and the check state, so a recycled
        // row does not keep the previous item's look. The colours are the same in both, so only
        // the background and check mark differ. A null item takes the unselected branch.
        if(item?.isSelect == true){
            viewHolder.itemView.background = context.getDrawable(R.mipmap.icon_coupon_item_select)
            viewHolder.setTextColor(R.id.item_coupon_select_info, R.color.color_33)
            viewHolder.setTextColor(R.id.item_coupon_select_title, R.color.color_33)
            checkBox.isChecked = true
        }else{
            viewHolder.itemView.background = context.getDrawable(R.mipmap.icon_coupon_item_no_select)
            viewHolder.setTextColor(R.id.item_coupon_select_info, R.color.color_33)
            viewHolder.setTextColor(R.id.item_coupon_select_title, R.color.color_33)
            checkBox.isChecked = false
        }
    }

}
