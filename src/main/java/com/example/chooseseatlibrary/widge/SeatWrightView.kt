/*
 * Wraps a single seat and a trailing spacer view, both inflated from view_seatll, so RowLayout can
 * size the wrapper by weight and hide the spacer after the last seat.
 */
package com.example.chooseseatlibrary.widge

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.example.chooseseatlibrary.R

class SeatWrightView : LinearLayout {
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
        LayoutInflater.from(context).inflate(R.layout.view_seatll, this, true)
    }

    /**
     * Nullable because findViewById returns null when the inflated layout has no view with that
     * id, and RowLayout reaches these views only through safe calls.
     */
    fun getSeatView() = findViewById<OneSeatView?>(R.id.seatView)

    fun getWeightView() = findViewById<View?>(R.id.weight)
}
