/*
 * Binds one invoiceable order to each list row: riding time formatted by toTimeWeek, departure and
 * destination addresses, paid amount and a type label from carType. The destination and its icon
 * are made visible first and hidden only for carType 3. This order keeps a recycled row from
 * staying hidden.
 */
package com.dalledor.passenger.ui.invoice.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTimeWeek

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceOrderBean

class InvoiceOrderAdapter(mData: MutableList<InvoiceOrderBean>) : HFRecyclerAdapter<InvoiceOrderBean>(mData, R.layout.item_invoiceorder) {
    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceOrderBean?) {
        holder.setText(R.id.item_invoice_time, data?.ridingTime?.toTimeWeek())
        holder.setText(R.id.item_invoice_start, data?.depAddress)
        holder.setText(R.id.item_invoice_end, data?.destAddress)
        holder.setText(R.id.item_invoice_money, data?.payMoney)
        holder.isShow(R.id.item_invoice_end, true)
        holder.isShow(R.id.item_invoice_end_icon, true)
        val integer = data?.carType
        // A carType outside 1 to 3, or a null record, leaves the label empty.
        holder.setText(R.id.item_invoice_type, when (integer) {
            1 -> "跨城"
            2 -> "市内"
            // Shown above for every row; hidden here only for package orders.
            3 -> {
                holder.isShow(R.id.item_invoice_end, false)
                holder.isShow(R.id.item_invoice_end_icon, false)
                "套餐"
            }
            else -> ""
        })
    }
}
