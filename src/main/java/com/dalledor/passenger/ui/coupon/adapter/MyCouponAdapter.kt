/*
 * Turns a list of coupon category labels into tab views. getView inflates the layout, puts the
 * label at that position into the text view and applies the normal style through setView.
 * setSelectView and setView switch that label between bold and normal.
 */
package com.dalledor.passenger.ui.coupon.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.tablayout.CustomTabAdapter

class MyCouponAdapter(mData: ArrayList<String>):CustomTabAdapter<String>(mData, R.layout.view_coupon_my) {

    override fun setView(view: View, pos: Int) {
        view.findViewById<TextView>(R.id.item_coupon_my).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun setSelectView(view: View, pos: Int) {
        view.findViewById<TextView>(R.id.item_coupon_my).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    override fun getView(context: Context, pos: Int): View {
        // With a null parent, the root element's layout params are not applied.
        val view = LayoutInflater.from(context).inflate(layout, null)
        view.findViewById<TextView>(R.id.item_coupon_my).text = mData[pos]
        setView(view, pos)
        return view
    }
}
