/*
 * Binds coupon package rows: name, price, up to three group description lines, and a buy button
 * whose clicks go to the adapter's item listener.
 */
package com.dalledor.passenger.ui.coupon.adapter

import androidx.annotation.IdRes

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponPackageListBean

/**
 * 优惠券套餐信息
 */
class CouponPListAdapter(mData: MutableList<CouponPackageListBean>): HFRecyclerAdapter<CouponPackageListBean>(mData, R.layout.item_coupon_packger){
    override fun onBind(holder: ViewHolder, position: Int, item: CouponPackageListBean?) {

        holder.setText(R.id.item_coupon_packge_title,item?.titleName)
        holder.setText(R.id.item_coupon_packge_money,item?.packagePrice)

        // Only the first three groups are shown, and positions without a group are hidden by
        // setContentText. A null or empty list changes none of the three lines.
        item?.couponGroup?.let { listCouponGroup ->
            if (listCouponGroup.isNotEmpty()){
                setContentText(holder,R.id.item_coupon_packge_leve1,listCouponGroup.getOrNull(0))
                setContentText(holder,R.id.item_coupon_packge_leve2,listCouponGroup.getOrNull(1))
                setContentText(holder,R.id.item_coupon_packge_leve3,listCouponGroup.getOrNull(2))
            }
        }


        // The buy button reports the bound position.
        holder.setOnClickListener(R.id.item_coupon_packge_buy){
            mOnItemClickListener?.onItemClick(it, position)
        }
    }

    //设置券包信息文本
    fun setContentText(holder: ViewHolder, @IdRes id:Int, bean: CouponPackageListBean.CouponPackageGroupBean?){
        // A non-null group sets its infoText and shows the line, while null hides it. A row with
        // two groups therefore shows two lines and hides the third.
        bean?.let {
            holder.setText(id,bean.infoText)
            holder.isShow(id,true)
        }?:let {
            holder.isShow(id,false)
        }
    }
}
