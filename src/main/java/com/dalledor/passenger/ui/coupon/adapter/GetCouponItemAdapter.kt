/*
 * Binds claimable coupon rows: a claim deadline, a rule title and a large face value chosen by
 * couponType, a scope line, and a claim button. receiveNumber decides between two looks. The
 * claimed look shows the overlays and replaces the button text. The open look shows how many
 * coupons can be claimed. The button's layout text is cached in a view tag so recycled rows can
 * switch back.
 */
package com.dalledor.passenger.ui.coupon.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean

/**
 * 可领取优惠券的item
 */
open class GetCouponItemAdapter(mData: MutableList<CouponInfoBean>) : HFRecyclerAdapter<CouponInfoBean>(mData,  R.layout.item_coupon) {

    override fun onBind(holder: ViewHolder, position: Int, item: CouponInfoBean?) { //item_coupon
        val itemIconSmart = holder.bind<TextView>(R.id.item_coupon_icon_smart)
        // A null item or receiveEndTime gives null前领取.
        holder.setText(R.id.item_coupon_endtime, "${item?.receiveEndTime?.toTime("yyyy/MM/dd HH:mm")}前领取")

        //1.根据类型获取图标中间的面额
        when(item?.couponType){ // 优惠券类型:1满减,2立减,3满额折扣,4折扣,5最高减免
            // Each case splits the face value at its last character, the unit. With
            // maxDeductionAmount 15 the text is 15元, so characters 0 to 2 get size 40 and the unit
            // at 2 to 3 gets size 20. A null item or unknown type leaves both text views as they
            // were.
            1 -> {
                holder.setText(R.id.item_coupon_title_money, "满${item.useLimitAmount}元减${item.maxDeductionAmount}元")
                val temp = "${item.maxDeductionAmount}元"
                val text = SpanBuilder(temp)
                        .size(0, temp.length - 1, 40)
                        .size(temp.length - 1, temp.length, 20)
                        .build()
                itemIconSmart.text = text
            }
            2 -> {
                holder.setText(R.id.item_coupon_title_money, "减${item.maxDeductionAmount}元")

                val temp = "${item.maxDeductionAmount}元"
                val text = SpanBuilder(temp)
                        .size(0, temp.length - 1, 40)
                        .size(temp.length - 1, temp.length, 20)
                        .build()
                itemIconSmart.text = text
            }
            3 -> {
                holder.setText(R.id.item_coupon_title_money, "满${item.useLimitAmount}元享${item.discount}折（最高减${item.maxDeductionAmount}元）")

                // A discount of 8.5 gives 8.5折, sized 40 for 8.5 and 20 for 折.
                val temp = "${item.discount}折"
                val text = SpanBuilder(temp)
                        .size(0, temp.length - 1, 40)
                        .size(temp.length - 1, temp.length, 20)
                        .build()
                itemIconSmart.text = text
            }
            4 -> {
                holder.setText(R.id.item_coupon_title_money, "享${item.discount}折（最高减${item.maxDeductionAmount}元）")

                val temp = "${item.discount}折"
                val text = SpanBuilder(temp)
                        .size(0, temp.length - 1, 40)
                        .size(temp.length - 1, temp.length, 20)
                        .build()
                itemIconSmart.text = text

            }
            5 -> {
                val temp = "${item.maxDeductionAmount}元"
                holder.setText(R.id.item_coupon_title_money, "最高减免${item.maxDeductionAmount}元")
                val text = SpanBuilder(temp)
                        .size(0, temp.length - 1, 40)
                        .size(temp.length - 1, temp.length, 20)
                        .build()
                itemIconSmart.text = text
            }
        }
        // receiveNumber is compared as the string "0"; at zero the row is marked claimed and the
        // blur and claimed overlays are shown. Otherwise those overlays are hidden and the
        // button's layout text is restored.
        val openUse = holder.bind<TextView>(R.id.item_coupon_open_use)
        if(item?.receiveNumber == "0"){
            // The tag is keyed by the button's own id and is stored only while empty, before the
            // first overwrite, so it keeps the layout's text rather than 已领取.
            if (openUse.getTag(R.id.item_coupon_open_use) == null) openUse.setTag(R.id.item_coupon_open_use, openUse.text)
            holder.setText(R.id.item_coupon_open_use, "已领取")
            // Claimed rows show only the scope, without a count.
            holder.setText(R.id.item_coupon_type, getScope(item))

            val itemCouponBlur = holder.bind<TextView>(R.id.item_coupon_blur)
            val itemCouponHaveGet = holder.bind<TextView>(R.id.item_coupon_have_get)
            itemCouponBlur.visible()
            itemCouponHaveGet.visible()
        }else{
            (openUse.getTag(R.id.item_coupon_open_use) as? CharSequence)?.let { openUse.text = it }
            holder.bind<TextView>(R.id.item_coupon_blur).visibility = View.GONE
            holder.bind<TextView>(R.id.item_coupon_have_get).visibility = View.GONE
            val itemCouponType = holder.bind<TextView>(R.id.item_coupon_type)
            val temp = "${getScope(item)}　可领取"
            val temp2 = "${temp}${item?.receiveNumber}"
            val temp3 = "${temp2}张"
            val text = SpanBuilder(temp3)
                    .size(temp.length, temp2.length, 18)
                    .color(context, 0, temp.length, R.color.color_88)
                    .color(context, temp.length, temp2.length, R.color.color_coupon_num)
                    .color(context, temp2.length, temp3.length, R.color.color_88)
                    .build()
            itemCouponType.text = text
        }
        holder.setText(R.id.item_coupon_title_day, item?.couponTitle)

        val tvOpenUse = holder.bind<TextView>(R.id.item_coupon_open_use)
        // The listener is replaced on every bind, so it reports the current position. It is also
        // set for claimed rows, and the view passed on is the button.
        tvOpenUse.setOnClickListener {
            mOnItemClickListener?.onItemClick(tvOpenUse, position)
        }
    }

    /**
     * couponRange 2 maps to 市内 and 3 maps to 跨城. Any other value, or a null bean, maps to 通用.
     */
    fun getScope(data: CouponInfoBean?): String{
        return when(data?.couponRange) {
            2 -> "市内"
            3 -> "跨城"
            else -> "通用"
        }
    }
}
