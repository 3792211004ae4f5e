/*
 * Builds in code a dialog with cancel and confirm buttons over five NumberPicker columns for year,
 * month, day, hour and minute, all mirroring one Calendar, selected. show parses the initial time,
 * clamps it between startTime and endTime and refreshes the columns; every column change rebuilds
 * selected from all five values, clamps and refreshes again, so each column's range depends on the
 * columns left of it. Confirm formats selected with or without hour and minute.
 */
package cn.kt.baselib.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期（时间）选择对话框。startDate、endDate、show 的时间都是 "yyyy-MM-dd HH:mm" 格式，
 * 只能选择 startDate 到 endDate 之间的时间。点“确定”后把所选时间交给 ResultHandler：
 * 显示时分时为 "yyyy-MM-dd HH:mm"，不显示时分（showSpecificTime(false)）时为 "yyyy-MM-dd"。
 */
class CustomDatePicker(
    private val context: Context,
    private val resultHandler: ResultHandler,
    startDate: String?,
    endDate: String?
) {

    fun interface ResultHandler {
        fun handle(time: String)
    }

    /**
     * Declared above startTime and endTime because property initializers run top to bottom and
     * parse uses it; placed below them, parse would meet it uninitialized.
     */
    private val parser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /**
     * A null, empty or unparseable bound falls back to the current time.
     */
    private val startTime: Calendar = parse(startDate)
    private val endTime: Calendar = parse(endDate)
    private val selected: Calendar = Calendar.getInstance()
    /**
     * Affects only column visibility and the output pattern; hidden hour and minute values stay in
     * selected and still take part in clamping.
     */
    private var isShowSpecificTime = true

    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)
    private val hourPicker = NumberPicker(context)
    private val minutePicker = NumberPicker(context)
    private val pickers = listOf(yearPicker, monthPicker, dayPicker, hourPicker, minutePicker)
    private val dialog = Dialog(context)

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val titleBar = LinearLayout(context)
        val cancel = TextView(context).apply {
            text = "取消"
            setPadding(40, 30, 40, 30)
            setOnClickListener { dialog.dismiss() }
        }
        val confirm = TextView(context).apply {
            text = "确定"
            gravity = Gravity.END
            setPadding(40, 30, 40, 30)
            setOnClickListener {
                val pattern = if (isShowSpecificTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
                resultHandler.handle(SimpleDateFormat(pattern, Locale.CHINA).format(selected.time))
                dialog.dismiss()
            }
        }
        titleBar.addView(cancel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        titleBar.addView(confirm, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(titleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val pickerBar = LinearLayout(context)
        pickers.forEach {
            // Keeps the pickers' text fields from taking focus, so no soft keyboard opens.
            it.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            it.setOnValueChangedListener { _, _, _ -> onPickerChanged() }
            pickerBar.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(pickerBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setContentView(root)
    }

    private fun parse(time: String?): Calendar {
        val calendar = Calendar.getInstance()
        if (!time.isNullOrEmpty()) {
            try {
                calendar.time = parser.parse(time) ?: Date()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // Every Calendar here passes through parse, so all hold whole minutes and compare at
        // minute precision: a null time at 10:05:37 becomes 10:05:00 and equals a 10:05 bound.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**是否显示并选择时分*/
    fun showSpecificTime(show: Boolean) {
        isShowSpecificTime = show
        val visibility = if (show) View.VISIBLE else View.GONE
        hourPicker.visibility = visibility
        minutePicker.visibility = visibility
    }

    /**滚动到头后是否循环*/
    fun setIsLoop(isLoop: Boolean) {
        // setRange writes this setting back after every range change.
        pickers.forEach { it.wrapSelectorWheel = isLoop }
    }

    /**以 time 为初始选中时间显示（超出范围时取最近的边界）*/
    fun show(time: String?) {
        selected.timeInMillis = parse(time).timeInMillis
        clamp()
        refreshPickers()
        dialog.show()
    }

    private fun onPickerChanged() {
        val year = yearPicker.value
        val month = monthPicker.value - 1
        // Day goes to 1 before year and month change, so an old day 31 cannot roll the month over;
        // then it is capped at the new month's length, so day 31 moved to month 2 becomes 28 or
        // 29.
        selected.set(Calendar.DAY_OF_MONTH, 1)
        selected.set(Calendar.YEAR, year)
        selected.set(Calendar.MONTH, month)
        selected.set(Calendar.DAY_OF_MONTH, minOf(dayPicker.value, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        selected.set(Calendar.HOUR_OF_DAY, hourPicker.value)
        selected.set(Calendar.MINUTE, minutePicker.value)
        // Out-of-range values snap selected to the whole bound, not one field: with start at month
        // 6, day 15, 10:30, choosing the start year while month reads 3 gives exactly the start
        // time.
        clamp()
        refreshPickers()
    }

    private fun clamp() {
        // When start is after end nothing is clamped.
        if (startTime.after(endTime)) return
        if (selected.before(startTime)) selected.timeInMillis = startTime.timeInMillis
        if (selected.after(endTime)) selected.timeInMillis = endTime.timeInMillis
    }

    /**按当前选中时间和起止范围设置每一列的取值范围和值*/
    private fun refreshPickers() {
        // A column is bounded by start or end only while every column left of it equals that
        // bound, otherwise it spans its full range: with start at 10:30 on the selected day, hour
        // 10 allows minutes 30 to 59 and hour 11 allows 0 to 59. Calendar months are 0-based,
        // shown 1 to 12.
        val sameStartYear = selected.get(Calendar.YEAR) == startTime.get(Calendar.YEAR)
        val sameEndYear = selected.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR), selected.get(Calendar.YEAR))

        val sameStartMonth = sameStartYear && selected.get(Calendar.MONTH) == startTime.get(Calendar.MONTH)
        val sameEndMonth = sameEndYear && selected.get(Calendar.MONTH) == endTime.get(Calendar.MONTH)
        setRange(
            monthPicker,
            if (sameStartYear) startTime.get(Calendar.MONTH) + 1 else 1,
            if (sameEndYear) endTime.get(Calendar.MONTH) + 1 else 12,
            selected.get(Calendar.MONTH) + 1
        )

        val sameStartDay = sameStartMonth && selected.get(Calendar.DAY_OF_MONTH) == startTime.get(Calendar.DAY_OF_MONTH)
        val sameEndDay = sameEndMonth && selected.get(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH)
        setRange(
            dayPicker,
            if (sameStartMonth) startTime.get(Calendar.DAY_OF_MONTH) else 1,
            if (sameEndMonth) endTime.get(Calendar.DAY_OF_MONTH) else selected.getActualMaximum(Calendar.DAY_OF_MONTH),
            selected.get(Calendar.DAY_OF_MONTH)
        )

        val sameStartHour = sameStartDay && selected.get(Calendar.HOUR_OF_DAY) == startTime.get(Calendar.HOUR_OF_DAY)
        val sameEndHour = sameEndDay && selected.get(Calendar.HOUR_OF_DAY) == endTime.get(Calendar.HOUR_OF_DAY)
        setRange(
            hourPicker,
            if (sameStartDay) startTime.get(Calendar.HOUR_OF_DAY) else 0,
            if (sameEndDay) endTime.get(Calendar.HOUR_OF_DAY) else 23,
            selected.get(Calendar.HOUR_OF_DAY)
        )
        setRange(
            minutePicker,
            if (sameStartHour) startTime.get(Calendar.MINUTE) else 0,
            if (sameEndHour) endTime.get(Calendar.MINUTE) else 59,
            selected.get(Calendar.MINUTE)
        )
    }

    private fun setRange(picker: NumberPicker, min: Int, max: Int, value: Int) {
        val wrap = picker.wrapSelectorWheel
        // Lowering min to 0 first means max is never set below the current min, e.g. when going
        // from 20..31 to 1..5.
        picker.minValue = 0
        // An inverted range collapses to min: min 10 and max 5 show only 10.
        picker.maxValue = maxOf(min, max)
        picker.minValue = min
        picker.value = value.coerceIn(min, maxOf(min, max))
        // Changing min or max can reset wrapSelectorWheel, so the value read before is restored.
        picker.wrapSelectorWheel = wrap
    }
}
