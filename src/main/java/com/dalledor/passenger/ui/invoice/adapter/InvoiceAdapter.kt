/*
 * Builds the tabs for an invoice tab strip, one per title string. getView sets each tab up with
 * normal weight through setView, and setSelectView makes a tab bold, so the selected title differs
 * only by weight.
 */
package com.dalledor.passenger.ui.invoice.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.tablayout.CustomTabAdapter

class InvoiceAdapter(mData: ArrayList<String>) :
    CustomTabAdapter<String>(mData, R.layout.view_invoice_tab) {

    override fun getView(context: Context, pos: Int): View {
        // The view is inflated without a parent, so layout parameters from the XML root are not
        // applied here.
        val view = LayoutInflater.from(context).inflate(layout, null)
        val tv = view.findViewById<TextView>(R.id.item_invoice_tab)
        tv.text = mData[pos]
        setView(view, pos)
        return view
    }

    override fun setView(view: View, pos: Int) {
        val tv = view.findViewById<TextView>(R.id.item_invoice_tab)
        tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun setSelectView(view: View, pos: Int) {
        val tv = view.findViewById<TextView>(R.id.item_invoice_tab)
        tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
