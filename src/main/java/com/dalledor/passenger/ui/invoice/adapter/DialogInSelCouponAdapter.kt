/*
 * Binds invoice items for a selection dialog, one row per item. Each row shows the riding time,
 * departure address, formatted payment amount and a shared type label. A checkbox in each row
 * mirrors the item's isSelect flag. The row's close view deselects its item and reports the click
 * to the adapter's item listener.
 */
package com.dalledor.passenger.ui.invoice.adapter

import android.widget.CheckBox
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import java.math.RoundingMode
import java.text.DecimalFormat
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class DialogInSelCouponAdapter(
    mData: List<InvoiceBean>,
    type: String
) : HFRecyclerAdapter<InvoiceBean>(mData, R.layout.dialog_item_in_sel_cou) {

    /**
     * Overwritten in init with the constructor argument of the same name. It is shown unchanged in
     * every row's type label.
     */
    var type = ""

    init {
        this.type = type
    }

    override fun onBind(
        holder: ViewHolder,
        position: Int,
        data: InvoiceBean?
    ) {
        // Joins the date, weekday and hour:minute of ridingTime into one string, using two spaces
        // as separators.
        holder.setText(
            R.id.item_invoice_time,
            data?.ridingTime?.toTime("yyyy.MM.dd  ")
                .plus(data?.ridingTime?.toWeek())
                .plus(data?.ridingTime?.toTime("  HH:mm"))
        )
        holder.setText(
            R.id.item_invoice_end, data?.depAddress
        )

        // Stays "0.00" when payMoney is null (its toString gives "null"), empty or zero. Otherwise
        // it is formatted to two decimals with ties rounded down, e.g. 3 gives "3.00" and 0.125
        // gives "0.12".
        var money = "0.00"
        val money2 = data?.payMoney.toString()
        if (money2 != "null" && money2.isNotEmpty() && money2.toDouble() != 0.0 && money2.toDouble() != -0.0){
            val format = DecimalFormat("0.00")
            format.roundingMode = RoundingMode.HALF_DOWN
            money = format.format(money2.toDouble())
        }
        holder.setText(
            R.id.item_invoice_money,
            money
        )
        holder.setText(
            R.id.item_invoice_type, "$type"
        )
        val checkBox = holder.bind<CheckBox>(R.id.dialog_item_in_check)
        // A null item shows as unchecked.
        checkBox.isChecked = data?.isSelect ?: false
        // Each toggle re-runs initItemClickListener, which attaches the close view's click handler
        // again for this position.
        checkBox.onCheckedChange { _, _ ->
            initItemClickListener(holder, position)
        }
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        val tvDetail = holder?.bind<TextView>(R.id.dialog_item_in_close)
        // Clears isSelect before notifying, so the listener sees the item already deselected.
        // Nothing happens when no listener is set.
        tvDetail?.onClick {
            if (mOnItemClickListener != null) {
                getItemData(position)?.isSelect = false
                mOnItemClickListener?.onItemClick(tvDetail, position)
            }
        }
    }
}
