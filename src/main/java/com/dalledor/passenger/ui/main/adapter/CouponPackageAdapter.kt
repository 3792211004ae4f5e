/*
 * Binds each coupon package to a card showing its price, its title and up to three coupon slots.
 * onBind first adjusts the card's margins by position. It then fills three fixed slot views from
 * the package's coupon group, passing null for any slot past the group's size so that setView
 * clears and hides that slot.
 */
package com.dalledor.passenger.ui.main.adapter

import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanBuilder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponPackageListBean

class CouponPackageAdapter(mData: MutableList<CouponPackageListBean>) :
    HFRecyclerAdapter<CouponPackageListBean>(mData, R.layout.item_coupon_package) {

    override fun onBind(holder: ViewHolder, position: Int, data: CouponPackageListBean?) {
        setLayoutParams(holder, position)
        holder.setText(R.id.item_coupon_package_next,data?.packagePrice.toString() + "元购买")
        holder.setText(R.id.item_coupon_package_subsidy_text,data?.titleName.toString())
        // Always walks exactly three slots: a group with more than three coupons shows only the
        // first three, and a shorter group hides the slots it has no coupon for.
        for (i in 0..2) {
            // Both data and its couponGroup must be non-null here, or the !! throws.
            val list = data?.couponGroup!!
            val data1 =
                if (i < list.size) {
                    list[i]
                } else {
                    null
                }
            when (i) {
                0 -> {
                    setView(holder,R.id.item_home_coupon_package_content1,R.id.item_coupon_package_content1,R.id.item_coupon_package_content1_num,data1)
                }
                1 -> {
                    setView(holder,R.id.item_home_coupon_package_content2,R.id.item_coupon_package_content2,R.id.item_coupon_package_content2_num,data1)
                }
                2 -> {
                    setView(holder,R.id.item_home_coupon_package_content3,R.id.item_coupon_package_content3,R.id.item_coupon_package_content3_num,data1)
                }
            }
        }
    }

    /**
     * Fills one slot from discount plus promotionType as one string. The discount part gets size
     * 13 and the rest gets size 11, so a discount "8" with type "X" spans 13 over indexes 0 to 1
     * and 11 over 1 to 2.
     */
    private fun setView(holder: ViewHolder,@IdRes layoutId:Int, @IdRes contentId: Int,@IdRes contentNumId: Int, item: CouponPackageListBean.CouponPackageGroupBean?){
        if (item != null) {
            holder.setText(
                contentId, SpanBuilder(item.discount + item.promotionType)
                    .size(0, item.discount.length, 13)
                    .size(
                        item.discount.toString().length,
                        (item.discount + item.promotionType).length,
                        11
                    )
                    .build()
            )
            holder.setText(contentNumId, item.amount.toString())
            holder.isShow(layoutId,true)
        }else{
            // Clears the text as well as hiding the slot, because a recycled holder may still show
            // a previous package's values.
            holder.setText(contentId,"")
            holder.setText(contentNumId, "")
            holder.isShow(layoutId,false)
        }
    }

    /**
     * Every card gets the same end margin, and only the first card also gets a start margin.
     * Assigning layoutParams back at the end makes the view take the change.
     */
    private fun setLayoutParams(holder: ViewHolder, position: Int) {
        var layoutParams = (holder.itemView.layoutParams) as RecyclerView.LayoutParams
        layoutParams.marginStart = 0
        when (position){
            0 ->{
                layoutParams.marginStart = context.resources.getDimension(R.dimen.textSize_15).toInt()
                layoutParams.marginEnd = context.resources.getDimension(R.dimen.textSize_10).toInt()
            }
            // With a single item, position 0 matches the first branch, so that item takes the
            // first-card margins.
            mData.size -1 ->{
                layoutParams.marginEnd = context.resources.getDimension(R.dimen.textSize_10).toInt()
            }
            else ->{
                layoutParams.marginEnd = context.resources.getDimension(R.dimen.textSize_10).toInt()
            }
        }
        holder.itemView.layoutParams = layoutParams
    }

}
