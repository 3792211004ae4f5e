/*
 * Builds tab views for the custom tab layout from a list of labels. getView inflates the shared
 * tab layout, sets the label, greys the indicator and starts the tab unselected. setView gives
 * normal text with the indicator gone, and setSelectView gives bold text with it shown.
 */
package com.dalledor.passenger.ui.main.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.tablayout.CustomTabAdapter

class CreateOrderTabAdapter(mData: ArrayList<String>) : CustomTabAdapter<String>(mData,R.layout.view_home_tab) {
    override fun getView(context: Context, pos: Int): View {
        var view = LayoutInflater.from(context).inflate(layout, null)
        var tv = view.findViewById<TextView>(R.id.view_tab_text)
        var iv = view.findViewById<ImageView>(R.id.view_tab_bg)
        // The grey is set once at creation; the select and unselect calls change only visibility,
        // so the color persists.
        iv.setBackgroundColor(context.getColor(R.color.color_gray1))
        tv.text = mData[pos]
        setView(view, pos)
        return view
    }

    override fun setView(view: View, pos: Int) {
        var iv = view.findViewById<ImageView>(R.id.view_tab_bg)
        var tv = view.findViewById<TextView>(R.id.view_tab_text)
        tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        gone(iv)
    }

    override fun setSelectView(view: View, pos: Int) {
        var iv = view.findViewById<ImageView>(R.id.view_tab_bg)
        var tv = view.findViewById<TextView>(R.id.view_tab_text)
        tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        visible(iv)
    }

}
