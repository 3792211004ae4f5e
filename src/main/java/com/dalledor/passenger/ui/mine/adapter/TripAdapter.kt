/*
 * Binds one order to each trip-history row. The row shows a section heading above the first row
 * only, a status text from the state code, the departure and destination, a date-weekday-time
 * line, and the paid amount formatted to two decimals.
 */
package com.dalledor.passenger.ui.mine.adapter

import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.OrderListBean
import java.math.RoundingMode
import java.text.DecimalFormat

class TripAdapter(mData: MutableList<OrderListBean.order>) :
    HFRecyclerAdapter<OrderListBean.order>(mData, R.layout.item_trip) {
    override fun onBind(holder: ViewHolder, position: Int, data: OrderListBean.order?) {
        // Only position 0 carries the completed-orders heading. Every other row hides it
        // explicitly, because view holders are recycled between positions.
        if (position == 0) {
            holder.bind<TextView>(R.id.item_trip_title).visible()
            holder.setTextColor(R.id.item_trip_title,R.color.color_66)
            holder.setText(R.id.item_trip_title, "已完成订单")
        } else {
            holder.bind<TextView>(R.id.item_trip_title).gone()
        }

        // 订单状态
        val composeState = holder.bind<TextDrabaleView>(R.id.textDrabaleView5)
        // States 15 and 16 both mean a penalty awaits payment. Any unlisted or null state is shown
        // as in progress.
        when (data?.state) {
            7 -> {
                composeState.setText("行程结束")
            }
            15 -> {
                composeState.setText("待支付违约金")
            }
            16 -> {
                composeState.setText("待支付违约金")
            }
            20 -> {
                composeState.setText("用户取消")
            }
            21 -> {
                composeState.setText("司机取消")
            }
            22 -> {
                composeState.setText("平台取消")
            }
            else -> {
                composeState.setText("进行中")
            }
        }

        //字符串日期
        val strDate = data?.createTime?.toTime("yyyy.MM.dd")
        //字符串时间
        val strTime = data?.createTime?.toTime("HH:mm")
        //字符串星期
        val week = data?.createTime?.toWeek()
        holder.setText(R.id.item_trip_start, data?.depAddress.toString())
        holder.setText(R.id.item_trip_end, data?.destAddress.toString())
        // Date, weekday and time are joined with spaces. A null createTime renders all three parts
        // as "null".
        holder.setText(R.id.item_trip_time, "$strDate $week $strTime")

        //数字金钱
        var strMoney = "0.00"
        val money = data?.payMoney
        // 有值的情况下  且 有值的情况下不等于0
        if (!(money.isNullOrEmpty() || money=="null") && money.toDouble()!=0.0 && money.toDouble()!=(-0.0)) {
            // The amount is given two decimals with HALF_DOWN rounding, so "8.5" becomes "8.50".
            val format = DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_DOWN }
            strMoney = format.format(money.toDouble())
        }
        holder.setText(R.id.item_trip_money, strMoney)
    }
}
