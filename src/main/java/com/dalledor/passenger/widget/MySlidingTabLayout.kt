/*
 * Extends the sliding tab strip so that each page-selection event is forwarded to an optional
 * listener after the base class has handled it. setChangeListener wraps a Kotlin lambda in
 * ChangeListener, and each call replaces the previous listener.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.util.AttributeSet
import com.flyco.tablayout.SlidingTabLayout

class MySlidingTabLayout : SlidingTabLayout {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    interface ChangeListener {
        fun onPageSelected(pos:Int)
    }

    /**
     * While this is null, page selections only update the tabs.
     */
    var changeListener:ChangeListener?=null

    override fun onPageSelected(position: Int) {
        // Calling super first lets the tab strip update its selection before the listener runs.
        super.onPageSelected(position)
        changeListener?.onPageSelected(position)
    }

    fun setChangeListener(next: (Int) -> Unit){
        this.changeListener = object :ChangeListener{
            override fun onPageSelected(pos: Int) {
                next(pos)
            }
        }

    }
}
