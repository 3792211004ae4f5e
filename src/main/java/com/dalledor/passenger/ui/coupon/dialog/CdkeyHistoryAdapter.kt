/*
 * Binds each redeemed-code history record to a row with labelled coupon title, redemption time and
 * code.
 */
package com.dalledor.passenger.ui.coupon.dialog

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CdkeyhistoryBean

class CdkeyHistoryAdapter(mData:MutableList<CdkeyhistoryBean>):HFRecyclerAdapter<CdkeyhistoryBean>(mData, R.layout.item_cdkey_history) {
    override fun onBind(holder: ViewHolder, position: Int, data: CdkeyhistoryBean?) {
        holder.setText(R.id.item_cdkey_history_title,"商品名称：${data?.sysCouponTitle}")
        // The time is formatted down to the minute. A null time keeps the safe call null, and the
        // template then prints the text null after the label.
        holder.setText(R.id.item_cdkey_history_time,"兑换时间：${data?.redemptionTime?.toTime("yyyy.MM.dd HH:mm")}")
        holder.setText(R.id.item_cdkey_history_key,"兑换码：${data?.redemptionCode}")
    }

}
