/*
 * Contract a tab strip uses to count its tabs, build each tab view, and restyle a tab as selected
 * or unselected.
 */
package com.dalledor.passenger.widget.tablayout

import android.content.Context
import android.view.View

/**
 * 接口类
 */
interface CustomTabInterFace {
    fun getView(context: Context, pos: Int): View

    fun setView(view: View, pos: Int)

    fun setSelectView(selectView: View, pos: Int)

    fun getItemCount(): Int

    val layout: Int
}
