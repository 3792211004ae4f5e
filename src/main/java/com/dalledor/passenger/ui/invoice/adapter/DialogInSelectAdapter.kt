/*
 * Binds invoice rows for a selection dialog, where each row shows the ride time, start and end
 * addresses, the paid amount and the type label given at construction. A close control on each row
 * clears that item's selection and then reports the click to the item listener, so the listener
 * already sees the item as unselected.
 */
package com.dalledor.passenger.ui.invoice.adapter

import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 类名称：DialogInSelectAdapter
 */
class DialogInSelectAdapter(
    mData: List<InvoiceBean>, var type: String
) : HFRecyclerAdapter<InvoiceBean>(mData, R.layout.dialog_item_in_sel) {

    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceBean?) {
        // The time text joins three pieces built from ridingTime: the date, the week text and the
        // hour and minute. A missing, empty or zero payMoney shows "0.00", and any other value
        // gets two decimals, so 12.5 becomes "12.50".
        holder.setText(
            R.id.item_invoice_time,
            "${data?.ridingTime?.toTime(time = "yyyy.MM.dd  ")}${data?.ridingTime?.toWeek()}${data?.ridingTime?.toTime(time = "  HH:mm")}"
        ).setText(R.id.item_invoice_start, data?.depAddress)
            .setText(R.id.item_invoice_end, data?.destAddress)
            .setText(
                R.id.item_invoice_money,
                if (data?.payMoney.toString() == null || data?.payMoney.toString() == "null" || data?.payMoney.toString() == "" || data?.payMoney.toString()
                        .toDouble() == 0.toDouble() || data?.payMoney.toString()
                        .toDouble() == -0.0
                ) "0.00"
                else DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_DOWN }
                    .format(data?.payMoney.toString().toDouble())
            ).setText(R.id.item_invoice_type, type)
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        val closeView = holder?.bind<TextView>(R.id.dialog_item_in_close)
        closeView?.onClick {
            if (mOnItemClickListener != null) {
                // This runs only when a listener is set. The position is the one captured when
                // this click handler was installed.
                getItemData(position)?.isSelect = false
                mOnItemClickListener?.onItemClick(closeView, position)
            }
        }
    }
}
