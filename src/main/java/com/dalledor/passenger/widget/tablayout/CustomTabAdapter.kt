/*
 * Holds a tab item list and a layout id and reports the tab count as the list size, while
 * subclasses build and restyle each tab view.
 */
package com.dalledor.passenger.widget.tablayout

import androidx.annotation.LayoutRes

/**
 * Tab适配器
 */
abstract class CustomTabAdapter<T>(var mData: List<T>, @param:LayoutRes var layoutId: Int) :
    CustomTabInterFace {

    override fun getItemCount(): Int {
        return mData.size
    }

    override val layout: Int get() {
        return layoutId
    }

}
