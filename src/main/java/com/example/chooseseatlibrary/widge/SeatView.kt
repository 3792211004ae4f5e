/*
 * Stacks one RowLayout per inner list vertically to form the whole seat map. Each row forwards its
 * clicks to this view's single listener, and getSelectData gathers the selections from all rows.
 * setData rebuilds everything. setClickListener can come before or after setData, because the row
 * callbacks read listener only when a tap happens.
 */
package com.example.chooseseatlibrary.widge

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.example.chooseseatlibrary.models.SeatBean
import com.example.chooseseatlibrary.models.SeatClickListener

class SeatView<T : SeatBean> : LinearLayout {

    var listener: SeatClickListener<T>? = null
    var rowList = ArrayList<RowLayout<T>>()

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

    private fun initView() {
        orientation = VERTICAL
    }

    fun setData(data: List<List<T>>) {
        // The child views and rowList are both cleared, so getSelectData only reports rows from the
        // new data.
        removeAllViews()
        rowList.clear()
        data.forEach {
            setView(it)
        }
    }

    private fun setView(it: List<T>) {
        val row = RowLayout<T>(context)
        // Every row gets 25dp of top padding, converted to pixels for the current screen density.
        row.setPadding(0, dp2px(25f), 0, 0)
        row.setDataView(it)
        addView(row)
        rowList.add(row)
        // Rows forward through a lambda that reads listener at tap time, so replacing this view's
        // listener also reaches rows that were already built.
        row.setClickListener { isSelect, data ->
            listener?.clickListener(isSelect, data)
        }
    }


    fun getSelectData(): ArrayList<T> {
        // Builds a fresh list on each call, with rows in top-to-bottom order and each row's seats
        // in tap order. For example, tapping a seat in row 2 and then one in row 1 still lists the
        // row 1 seat first.
        val selectList = ArrayList<T>()
        rowList.forEach {
            val row = it
            selectList.addAll(row.getSelectData())
        }
        return selectList
    }

    fun setClickListener(next: (Boolean, T) -> Unit) {
        listener = object : SeatClickListener<T> {
            override fun clickListener(isSelect: Boolean, data: T) {
                next(isSelect, data)
            }
        }
    }

    /**
     * applyDimension scales by density and toInt truncates, so 25dp gives 50px at density 2.0 and
     * 37px at density 1.5.
     */
    fun dp2px(dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal,
            context.resources.displayMetrics
        ).toInt()
    }
}
