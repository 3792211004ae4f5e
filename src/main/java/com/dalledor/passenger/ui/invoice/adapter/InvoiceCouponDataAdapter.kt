/*
 * Binds selectable invoice rows for a coupon list, showing the ride time, one address, the amount
 * and the fixed type label. The checkbox mirrors each item's isSelect. A row click flips the
 * checkbox, saves the new state on the item and then notifies the item listener, so the listener
 * can read the selection from the data.
 */
package com.dalledor.passenger.ui.invoice.adapter

import android.widget.CheckBox
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 类名称：InvoiceCouponDataAdapter
 */
class InvoiceCouponDataAdapter(
    mData: List<InvoiceBean?>, var type: String
) : HFRecyclerAdapter<InvoiceBean>(mData, R.layout.item_invoice_coupon) {

    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceBean?) {
        // Only depAddress is shown, and it goes into the item_invoice_end view. The amount follows
        // the same rule as the other invoice adapters: a missing or zero value gives "0.00", and
        // any other value gets two decimals.
        holder.setText(
            R.id.item_invoice_time,
            "${data?.ridingTime?.toTime(time = "yyyy.MM.dd  ")}${data?.ridingTime?.toWeek()}${data?.ridingTime?.toTime(time = "  HH:mm")}"
        ).setText(R.id.item_invoice_end, data?.depAddress)
            .setText(
                R.id.item_invoice_money,
                if (data?.payMoney.toString() == null || data?.payMoney.toString() == "null" || data?.payMoney.toString() == "" || data?.payMoney.toString()
                        .toDouble() == 0.toDouble() || data?.payMoney.toString()
                        .toDouble() == -0.0
                ) "0.00"
                else DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_DOWN }
                    .format(data?.payMoney.toString().toDouble())
            ).setText(R.id.item_invoice_type, type)

        holder.bind<CheckBox>(R.id.item_invoice_check).apply {
            isChecked = data?.isSelect ?: false
            // A tick change only reinstalls the row click handler for this holder and position.
            onCheckedChange { buttonView, isChecked ->
                initItemClickListener(holder, position)
            }
        }
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        if (holder == null) return
        holder.itemView?.setOnClickListener {
            val check = holder.bind<CheckBox>(R.id.item_invoice_check)
            check.apply {
                // Setting the tick in code fires onCheckedChange, which reinstalls this same
                // handler. The item is updated after that, so one click turns an unselected item
                // into a selected one before the listener is called.
                isChecked = !check.isChecked
            }
            getItemData(position)?.isSelect = check.isChecked
            mOnItemClickListener?.onItemClick(holder.itemView, position)
        }
    }

}
