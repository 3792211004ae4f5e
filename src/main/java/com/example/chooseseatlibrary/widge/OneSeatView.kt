/*
 * Shows one seat as a layout inflated from view_seat into this LinearLayout, with a background, a
 * main label and an optional bottom label. Each setter looks up its child by id on every call
 * instead of keeping a reference, so it depends on initView having run in the constructor. setData
 * sets the background and the main label in one call.
 */
package com.example.chooseseatlibrary.widge

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.example.chooseseatlibrary.R
import org.jetbrains.anko.textColor

class OneSeatView : LinearLayout {

    constructor(mContext: Context) : super(mContext){
        initView()
    }
    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet){
        initView()
    }
    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int) : super(mContext, mAttributeSet, defStyleAttr){
        initView()
    }
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(mContext, mAttributeSet, defStyleAttr, defStyleRes){
        initView()
    }

    private fun initView() {
        // Passing true attaches the inflated views as children of this view, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_seat,this,true)
    }

    fun setImage(@DrawableRes drawable: Int) {
        // Both 0 and -1 count as "no drawable", so the current background stays in place.
        if (drawable != 0 && drawable != -1) {
            val layout = findViewById<LinearLayout>(R.id.view_seat_root)
            layout.apply {
                background = ContextCompat.getDrawable(context, drawable)
            }
        }
    }

    fun setText(text: String) {
        val view = findViewById<TextView>(R.id.view_seat_text)
        view.apply {
            setText(text)
        }
    }

    /**
     * Makes the bottom label visible, and nothing here hides it again.
     */
    fun setBottomText(text: String) {
        val view = findViewById<TextView>(R.id.view_seat_bottomtext)
        view.visibility = View.VISIBLE
        view.apply {
            setText(text)
        }
    }

    fun setData(@DrawableRes drawable: Int, text: String) {
        setImage(drawable)
        setText(text)
    }

    /**
     * The argument is a color resource id resolved through ContextCompat.getColor, not a packed
     * ARGB color; 0 and -1 are skipped.
     */
    fun setTextColor(textColor: Int) {
        if (textColor != 0 && textColor != -1) {
            val view = findViewById<TextView>(R.id.view_seat_text)
            view.apply { this.textColor = ContextCompat.getColor(context, textColor) }
        }

    }

    fun setTextSize(textSize: Float) {
        if (textSize != 0f) {
            val view = findViewById<TextView>(R.id.view_seat_text)
            // Writes the size straight to the text paint, so the value is in pixels; 0 leaves the
            // size unchanged.
            view.apply { paint.textSize = textSize }
        }

    }

}
