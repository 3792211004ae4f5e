/*
 * Fills each list row with the name of one InvoiceFrimBean record, the only field bound; a null
 * record passes null to setText.
 */
package com.dalledor.passenger.ui.invoice.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceFrimBean

class OutInvoiceFrimAdapter(mData: MutableList<InvoiceFrimBean>) : HFRecyclerAdapter<InvoiceFrimBean>(mData, R.layout.item_invoice_frime) {
    override fun onBind(holder: ViewHolder, position: Int, data: InvoiceFrimBean?) {
        holder.setText(R.id.item_invoice_frimText, data?.name)
    }
}
