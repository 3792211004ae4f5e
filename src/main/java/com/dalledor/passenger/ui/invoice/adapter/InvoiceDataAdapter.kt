/*
 * Binds selectable invoice rows showing the ride time, start and end addresses, the amount and the
 * fixed type label. Selection is stored in each item's isSelect. Binding copies it onto the
 * checkbox, and a row click toggles the checkbox, writes the result back and calls the item
 * listener with the row view and position.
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
 * 类名称：InvoiceDataAdapter
 */
class InvoiceDataAdapter(
    mData: List<InvoiceBean?>, var type: String
) : HFRecyclerAdapter<InvoiceBean>(mData, R.layout.item_invoice) {

    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceBean?) {
        // The time text joins the date, week and hour-and-minute pieces from ridingTime. A
        // missing, empty or zero payMoney shows "0.00", and any other value is rounded half-down
        // to two decimals, so 7 becomes "7.00".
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

        holder.bind<CheckBox>(R.id.item_invoice_check).apply {
            // A checkbox change only registers the row click listener again; selection is stored
            // in the row click handler. The listener is replaced before the tick is set, so a
            // recycled row's old listener can't register the click for its old position.
            onCheckedChange { buttonView, isChecked ->
                initItemClickListener(holder, position)
            }
            // This runs after the listener swap, so the tick matches the stored selection. Any
            // change here runs the new listener, which reinstalls the row click handler for this
            // position.
            isChecked = data?.isSelect ?: false
        }
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        if (holder == null) return
        holder.itemView?.setOnClickListener {
            val check = holder.bind<CheckBox>(R.id.item_invoice_check)
            check.apply {
                // For example, when isSelect is false, a click sets the tick to true and
                // onCheckedChange reinstalls this handler. Then isSelect becomes true, and the
                // listener sees a selected item.
                isChecked = !check.isChecked
            }
            getItemData(position)?.isSelect = check.isChecked
            mOnItemClickListener?.onItemClick(holder.itemView, position)
        }
    }

}
