/*
 * Builds one horizontal row of seats from a list of SeatBean items, wrapping each OneSeatView in a
 * SeatWrightView so that a spacer can sit between seats. Tapping a clickable seat flips its
 * isSelected flag, swaps its background between the chosen and unchosen drawables, records it in
 * selestList and reports the new state to the listener. SeatView creates one row per inner list
 * and gathers selections through getSelectData.
 */
package com.example.chooseseatlibrary.widge

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.example.chooseseatlibrary.models.SeatBean
import com.example.chooseseatlibrary.models.SeatClickListener
import org.jetbrains.anko.sdk27.coroutines.onClick

class RowLayout<T : SeatBean> : LinearLayout {

    /**
     * Holds each wrapper's OneSeatView in data order, and holds null where a wrapper has no view
     * with the seatView id.
     */
    var viewList = ArrayList<OneSeatView?>()
    /**
     * Selected items in the order they were tapped; it starts empty and only seat clicks change
     * it.
     */
    var selestList = ArrayList<T>()
    var listener: SeatClickListener<T>? = null
    var data: List<T>? = null

    constructor(mContext: Context) : super(mContext) {
        initView()
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet) {
        initView()
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int) : super(
        mContext,
        mAttributeSet,
        defStyleAttr
    ) {
        initView()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        mContext: Context,
        mAttributeSet: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(mContext, mAttributeSet, defStyleAttr, defStyleRes) {
        initView()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

    }

    private fun initView() {

        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Appends views for this list after any children that already exist, without removing earlier
     * ones.
     */
    fun setDataView(data: List<T>) {
        this.data = data
        setView()
    }

    private fun setView() {
        data?.forEachIndexed { index, it ->
            val seatview = SeatWrightView(context)
            val seat = seatview.getSeatView()
            val weight = seatview.getWeightView()
            addView(seatview)
            viewList.add(seat)
            // For 3 seats, indexes 0 and 1 take the else branch and share the width by weight,
            // while index 2 hides its spacer.
            if (data != null && index + 1 == data?.size) {
                // the last seat in the row needs no trailing spacer
                weight?.visibility = View.GONE
            } else {
                // The seat's own LayoutParams object is set to width 0 and weight 1 and then given
                // to the wrapper, so every non-last wrapper takes an equal share of the row's
                // spare width.
                val layoutParams = seat?.layoutParams as LayoutParams
                layoutParams.width = 0
                layoutParams.weight = 1f
                seatview.layoutParams = layoutParams

            }
            seat?.apply {
                // The first background follows the item's current isSelected, while selestList
                // still starts empty for this row.
                setImage(if (it.isSelected) it.chosenBackground else it.noChosenBackground)
                setText(it.text)
                if (it.isShowBootm) {
                    setBottomText(it.bootomText)
                }
                onClick { _ ->
                    if (it.isClick) {
                        it.isSelected = !it.isSelected
                        seat?.setImage(if (it.isSelected) it.chosenBackground else it.noChosenBackground)
                        if (it.isSelected) {
                            selestList.add(it)
                        } else {
                            selestList.remove(it)
                        }
                        // The listener is read at tap time, so a listener set after setDataView
                        // still receives clicks.
                        listener?.clickListener(it.isSelected, it)
                    }
                }
            }


        }

    }

    /**
     * Returns the live list, so later taps change what a caller already holds.
     */
    fun getSelectData(): ArrayList<T> {

        return selestList
    }

    fun setClickListener(next: (Boolean, T) -> Unit) {
        listener = object : SeatClickListener<T> {
            override fun clickListener(isSelect: Boolean, data: T) {
                next(isSelect, data)
            }
        }
    }


}
