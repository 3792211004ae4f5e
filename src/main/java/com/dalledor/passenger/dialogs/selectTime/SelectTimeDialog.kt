/*
 * Shows a full-width dialog at the bottom of the screen with three linked wheels for day, hour and
 * minute, and sends the chosen time to dialogListener as an OrderReTimeBean. The arguments shape
 * the options: "isShowCityViwe" goes into SelectTimeData, and "num" and "minutes" default to 7 and
 * 10. Picking a day rebuilds the hour and minute wheels, and picking an hour rebuilds the minute
 * wheel. Each rebuilt wheel goes back to its first entry.
 */
package com.dalledor.passenger.dialogs.selectTime

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.screenWidth

import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.OrderReTimeBean

import kotlinx.android.synthetic.main.dialog_select_time_layout.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class SelectTimeDialog : BaseDialogFragment<OrderReTimeBean>() {
    /**
     * Set only by the wheel listeners, and only passed on to data.setMinute. It stays null until
     * the day wheel is scrolled.
     */
    var selectDay: SelectTimeBean? = null
    var selectHour: SelectTimeBean? = null
    /**
     * Must be read from the arguments before initData, because SelectTimeData is built with it.
     */
    var isInter = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        screenWidth()
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_time_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCyclec()
        if (arguments != null) {
            isInter = arguments?.getBoolean("isShowCityViwe", false) ?: false
        }
        initData()
    }

    private fun initData() {
        val data = SelectTimeData(isInter)
        // Set on data before data.initData runs. Defaults to 7 when the argument is missing.
        data.num = if (arguments?.containsKey("num") == true) arguments?.getInt("num") ?: 7 else 7
        val minutes = if (arguments?.containsKey("minutes") == true) arguments?.getInt("minutes") ?: 10 else 10
        data.initData(minutes)
        val dayAdapter = ArrayStringWheelAdapter(data.day)
        wv_day.adapter = dayAdapter
        val hourAdapter = ArrayStringWheelAdapter(data.hour)
        wv_hour.adapter = hourAdapter
        val minuteAdapter = ArrayStringWheelAdapter(data.minute)
        wv_minute.adapter = minuteAdapter
        wv_day.setItemsVisibleCount(5)
        wv_hour.setItemsVisibleCount(5)
        wv_minute.setItemsVisibleCount(5)
        wv_hour.currentItem = 0
        wv_day.setOnItemSelectedListener { index ->
            wv_hour?:return@setOnItemSelectedListener
            // A new day means a new hour list. The hour wheel is reset to 0 and gets a new
            // adapter, because data.hour is read again after setHour.
            selectDay = data.day[index]
            data.setHour(data.day[index])
            wv_hour.currentItem = 0
            wv_hour.adapter = ArrayStringWheelAdapter(data.hour)
            // Matches the hour wheel's reset to index 0. An empty hour list would throw here.
            selectHour = data.hour[0]
            data.setMinute(selectDay, selectHour)
            wv_minute.currentItem = 0
            wv_minute.adapter = ArrayStringWheelAdapter(data.minute)
        }
        wv_hour.setOnItemSelectedListener { index ->
            wv_minute?:return@setOnItemSelectedListener
            // Keeps the cached day and rebuilds only the minute list for the new hour.
            selectHour = data.hour[index]
            data.setMinute(selectDay, selectHour)
            wv_minute.currentItem = 0
            wv_minute.adapter = ArrayStringWheelAdapter(data.minute)
        }
        wv_minute.setOnItemSelectedListener {

        }
        tv_confirm.setOnClickListener {
            // Confirm reads the current wheel positions, not selectDay or selectHour.
            val StrDay: String = data.day[wv_day.currentItem].data
            val StrHour: String = data.hour[wv_hour.currentItem].data
            val StrMinute: String = data.minute[wv_minute.currentItem].data
            val selectTimes = ArrayList<SelectTimeBean>()
            // The current-moment entry shows only its label, other days also show the chosen time
            val timeStr = if (data.day[wv_day.currentItem].isThis) {
                data.day[wv_day.currentItem].showStr
            } else {
                // For example, showStr "X", hour "09" and minute "30" give "X 09:30 ", ending with
                // a space.
                data.day[wv_day.currentItem].showStr + " " + StrHour + ":" + StrMinute + " "
            }
            // Always includes hour and minute, even for the current-moment entry. For example, day
            // data D gives "D 09:30".
            val timeCallBackStr = data.day[wv_day.currentItem].data + " " + StrHour + ":" + StrMinute

            // The same flag is passed as the click code (1 or 0) and as the bean's boolean.
            val isInstant = if (data.day[wv_day.currentItem].isThis) 1 else 0

            dialogListener?.onClick(isInstant, OrderReTimeBean(isInstant == 1, timeStr, timeCallBackStr))
            // Allowing state loss stops the dismiss from throwing if the host has already saved
            // its state.
            dismissAllowingStateLoss()
        }
        tv_cancel.onClick {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Stops all three wheels from wrapping around. It runs before initData attaches the adapters.
     */
    fun setCyclec(){
        wv_day.setCyclic(false)
        wv_hour.setCyclic(false)
        wv_minute.setCyclic(false)
    }

}
