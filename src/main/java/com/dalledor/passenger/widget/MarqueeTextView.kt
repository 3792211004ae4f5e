/*
 * A text view that always reports itself as focused, so TextView's marquee ellipsizing scrolls
 * without the view holding real focus; the constructors only forward to AppCompatTextView.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 强制将焦点设置为true，以达到跑马灯效果
     */
    override fun isFocused(): Boolean {
        return true
    }
}
