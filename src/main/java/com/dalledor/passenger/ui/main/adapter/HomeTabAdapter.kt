/*
 * Builds home tab views from a list of labels. getView inflates the shared tab layout, sets the
 * label and starts the tab unselected. The tab layout toggles a tab by calling setView, which
 * gives normal text with the indicator image gone, or setSelectView, which gives bold text with it
 * visible.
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

class HomeTabAdapter(mData: ArrayList<String>) : CustomTabAdapter<String>(mData, R.layout.view_home_tab) {
    override fun getView(context: Context, pos: Int): View {
        // layout is the resource passed to the base adapter's constructor.
        var view = LayoutInflater.from(context).inflate(layout, null)
        var tv = view.findViewById<TextView>(R.id.view_tab_text)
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
