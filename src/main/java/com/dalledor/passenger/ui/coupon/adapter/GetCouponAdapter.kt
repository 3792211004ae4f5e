/*
 * Supplies the coupon tab strip. Each tab is inflated from the adapter's layout and takes its
 * label from mData. Its typeface marks selection: bold in setSelectView and normal in setView.
 */
package com.dalledor.passenger.ui.coupon.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dalledor.passenger.R
import com.dalledor.passenger.widget.tablayout.CustomTabAdapter

class GetCouponAdapter(mData: ArrayList<String>) : CustomTabAdapter<String>(mData, R.layout.view_coupon_get) {
    override fun getView(context: Context, pos: Int): View {
        val view = LayoutInflater.from(context).inflate(layout, null)
        view.findViewById<TextView>(R.id.view_coupon_tv).text = mData[pos]
        // Calling setView here makes every newly built tab start in the normal-weight, unselected
        // state.
        setView(view, pos)
        return view
    }

    override fun setView(view: View, pos: Int) {
        val textView = view.findViewById<TextView>(R.id.view_coupon_tv)
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }

    override fun setSelectView(view: View, pos: Int) {
        val textView = view.findViewById<TextView>(R.id.view_coupon_tv)
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
    }
}
