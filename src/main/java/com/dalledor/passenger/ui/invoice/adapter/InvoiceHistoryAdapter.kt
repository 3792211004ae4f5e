/*
 * Binds one invoice history record to each list row. It writes the update time, the amount divided
 * by 100, a type label chosen by carType, and a status text whose background and color follow the
 * status code. The resend view is hidden on every bind and shown only for status 2. There, a tap
 * goes to the adapter's item click listener with the row position. Rows are reused, so the
 * layout's own resend label is cached in a view tag and restored whenever carType is not 3.
 */
package com.dalledor.passenger.ui.invoice.adapter

import android.widget.TextView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean

import java.math.BigDecimal

import org.jetbrains.anko.sdk27.coroutines.onClick

class InvoiceHistoryAdapter(mData: MutableList<InvoiceHistoryBean>) : HFRecyclerAdapter<InvoiceHistoryBean>(mData, R.layout.item_invoicehistory) {
    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceHistoryBean?) {
        holder.setText(R.id.item_invoicehistory_time, data?.updateTime)
        // Example: amount 1234 becomes 12.34, and a null record or null amount becomes 0.00.
        // Dividing by 100 always gives an exact result, so rounding only matters in the setScale
        // step.
        val str = BigDecimal(data?.amount ?: 0).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        holder.setText(R.id.item_invoicehistory_money, str)
        val carType = data?.carType
        holder.setText(R.id.item_invoicehistory_type, when (carType) {
            1 -> "跨城订单"
            2 -> "市内订单"
            3 -> "套餐报销"
            else -> ""
        })
        val resend = holder.bind(R.id.item_invoicehistory_resend) as TextView
        // The tag is keyed by the view's own id and is set only on the first bind of that view. It
        // keeps the layout text even after a carType 3 row has overwritten the label.
        if (resend.getTag(R.id.item_invoicehistory_resend) == null) {
            resend.setTag(R.id.item_invoicehistory_resend, resend.text)
        }
        // The label is only changed for carType 3. Other types get back the text the layout gave.
        if (data?.carType == 3) {
            holder.setText(R.id.item_invoicehistory_resend, "重发发票及套清单")
        } else {
            resend.text = resend.getTag(R.id.item_invoicehistory_resend) as CharSequence
        }
        // This reset is needed because a recycled row from a status 2 record would otherwise still
        // show the button for a record of another status.
        resend.gone()
        val tv = holder.bind(R.id.item_invoicehistory_status) as TextView
        holder.setText(R.id.item_invoicehistory_status, data?.typeText.toString())
        when (data?.status) {
            1 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_33_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_33)
            }
            2 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_22b_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_22b)
                // Only this status offers resending the invoice
                val button = holder.bind(R.id.item_invoicehistory_resend) as TextView
                button.visible()
                // The listener is set again on each bind, so it captures the position of the
                // current record.
                button.onClick {
                    this@InvoiceHistoryAdapter.mOnItemClickListener?.onItemClick(button, position)
                }
            }
            3 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_ff7_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_FF7)
            }
            4 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_040_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_040)
            }
            5, 7 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_33_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_33)
            }
            6, 8 -> {
                tv.background = context.getDrawable(R.drawable.line_8r_red_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_D40)
            }
            else -> {
                tv.background = context.getDrawable(R.drawable.line_8r_red_bg)
                holder.setTextColor(R.id.item_invoicehistory_status, R.color.color_D40)
            }
        }
    }
}
