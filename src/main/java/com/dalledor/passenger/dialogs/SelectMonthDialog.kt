/*
 * Shows a bottom-anchored picker with two non-cyclic wheels, one for a year and one for a month,
 * and returns the chosen pair through dialogListener. After the view is created, onViewCreated
 * turns off wrapping, fills the year wheel with the current year and the two before it, and fills
 * the month wheel with the months up to the current one. Picking a year rebuilds the month list.
 * Confirm reads both wheels against the lists currently shown, so yearData and monthData must stay
 * in step with the adapters.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.screenWidth
import com.contrarywind.listener.OnItemSelectedListener
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.selectTime.ArrayStringWheelAdapter
import kotlinx.android.synthetic.main.dialog_select_month_layout.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent
import java.util.ArrayList
import java.util.Calendar

class SelectMonthDialog : BaseDialogFragment<Array<String>>() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    //屏幕宽度
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        screenWidth()
        // Full width and content height, pinned to the bottom of the screen; tapping outside
        // cancels without reporting anything to the listener.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_month_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置不循环
        setCyclec()
        initData()
        initClick()
    }

    private fun initClick() {
        tv_cancel.onClick {
            dismissAllowingStateLoss()
        }
    }

    private fun initData() {
        val yearData = ArrayList<String>()
        // Three entries, newest first: in year Y the list is Y, Y-1 and Y-2, each as a string.
        for (i in 0..2) {
            val ca = Calendar.getInstance()//获取当前日期
            ca.add(Calendar.YEAR, -i)
            yearData.add(ca.get(Calendar.YEAR).toString())
        }
        wv_day.adapter = ArrayStringWheelAdapter(yearData)
        var monthData: ArrayList<String>
        val caMonth = Calendar.getInstance()//获取当前日期
        caMonth.add(Calendar.MONTH, 0)
        // Calendar.MONTH is zero-based, so adding 1 gives the month number; in March the list is
        // "3", "2", "1", so the current year offers no future months.
        monthData = getMonthData(caMonth.get(Calendar.MONTH) + 1)
        wv_month.adapter = ArrayStringWheelAdapter(monthData)

        wv_day.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Only the current year is limited to the months that have started; any earlier
                // year gets all twelve, listed from 12 down to 1.
                if (yearData[index] == Calendar.getInstance().apply {
                            add(Calendar.MONTH, 0)
                        }.get(Calendar.YEAR).toString()) {
                    monthData = getMonthData(Calendar.getInstance().apply {
                        add(Calendar.MONTH, 0)
                    }.get(Calendar.MONTH) + 1)
                    wv_month.adapter = ArrayStringWheelAdapter(monthData)
                } else {
                    monthData = getMonthData(12)
                    wv_month.adapter = ArrayStringWheelAdapter(monthData)
                }

            }
        })

        tv_confirm.onClick {
            // monthData is reassigned by the year listener, so this reads the month from the list
            // the wheel is showing; the listener gets code 0 and an array of the year, then the
            // month, as strings.
            dialogListener?.onClick(0, arrayOf(yearData[wv_day.currentItem], monthData[wv_month.currentItem]))
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns month numbers as strings, from month down to 1; a month of 0 or less gives an empty
     * list.
     */
    fun getMonthData(month: Int): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in month downTo 1) {
            list.add(i.toString())
        }

        return list
    }

    /**
     * 设置不可循环滚动
     */
    fun setCyclec() {

        wv_day.isCyclic = false
        wv_month.isCyclic = false
    }


}
