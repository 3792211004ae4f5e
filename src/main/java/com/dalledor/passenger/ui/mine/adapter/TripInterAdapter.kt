/*
 * Binds trip orders to the rows of a header/footer-capable list built on the item_trip layout.
 * Each row gets a status label derived from the order state, start and end addresses, and a
 * creation-time line. Only the first row shows the section title. The payment amount is written
 * but hidden.
 */
package com.dalledor.passenger.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean

class TripInterAdapter(mData: List<InterOrderInfoBean>) :
    HFRecyclerAdapter<InterOrderInfoBean>(mData, R.layout.item_trip) {

    override fun onBind(holder: ViewHolder, position: Int, data: InterOrderInfoBean?) {
        // Row views are recycled, so the title must be explicitly hidden for every non-first row;
        // otherwise a reused first-row view would keep showing it.
        if (position == 0) {
            holder.bind<TextView>(R.id.item_trip_title)
                .visible()
            holder.setTextColor(R.id.item_trip_title, R.color.color_66)
            holder.setText(R.id.item_trip_title, "已完成订单")
        } else {
            holder.bind<View>(R.id.item_trip_title)
                .gone()
        }
        // A null data or an unmatched state falls through to the else label, so any state not
        // listed here shows as in progress.
        holder.bind<TextDrabaleView>(R.id.textDrabaleView5).let { textDrabaleView5 ->
            when (data?.state) {
                // States 0 and 22 map to the same label.
                0 -> {
                    textDrabaleView5.text = "平台取消"
                }
                7 -> {
                    textDrabaleView5.text = "行程结束"
                }
                15, 16 -> {
                    textDrabaleView5.text = "待支付违约金"
                }
                20 -> {
                    textDrabaleView5.text = "用户取消"
                }
                21 -> {
                    textDrabaleView5.text = "司机取消"
                }
                22 -> {
                    textDrabaleView5.text = "平台取消"
                }
                else -> {
                    textDrabaleView5.text = "进行中"
                }
            }
        }

        // All three parts come from the same createTime: date, then weekday, then hour and minute,
        // joined by spaces at item_trip_time.
        val dates = data?.let { it.createTime.toTime("yyyy.MM.dd") }
        val times = data?.let { it.createTime.toTime("HH:mm") }
        val week = data?.let { it.createTime.toWeek() }
        // Both address lines join city, area and address with hyphens.
        holder.setText(
            R.id.item_trip_start,
            "${data?.depCityName}-${data?.depAreaName}-${data?.depAddress}"
        )
        holder.setText(
            R.id.item_trip_end,
            "${data?.destCityName}-${data?.destAreaName}-${data?.destAddress}"
        )
        holder.setText(R.id.item_trip_time, "$dates $week $times")
        // A null payMoney is shown as 0.0.
        holder.setText(R.id.item_trip_money, "${data?.payMoney ?: 0.0}")
        // The amount is set but kept hidden in this list
        holder.bind<TextView>(R.id.item_trip_money)
            .gone()
        holder.bind<View>(R.id.item_trip_moneyUnit)
            .gone()
    }
}
