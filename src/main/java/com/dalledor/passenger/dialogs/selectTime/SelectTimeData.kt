/*
 * Builds the day, hour and minute lists of SelectTimeBean for a three-wheel picker. The earliest
 * choice is timeAfter minutes from now, moved into the next hour when that lands at minute 50 or
 * later. Call setDay first, then setHour with a chosen day, then setMinute with that day and hour;
 * each one clears and refills its own list. With isInter set, an extra day flagged isThis makes
 * the other two lists hold one placeholder each.
 */
package com.dalledor.passenger.dialogs.selectTime

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SelectTimeData constructor(var isInter: Boolean = false) {

    var day: ArrayList<SelectTimeBean> = arrayListOf()
    var hour: ArrayList<SelectTimeBean> = arrayListOf()
    var minute: ArrayList<SelectTimeBean> = arrayListOf()

    /**设置在当前时间上+多少分钟处，preOrderTime*/
    var timeAfter = 20
    /**设置从今天起为止，关注几天*/
    var num = 3

    /**
     * Needs setDay to yield at least one day, else day[0] throws; with num 0 and isInter false the
     * list is empty.
     */
    fun initData() {
        setDay()
        setHour(day[0])
        setMinute(day[0], hour[0])
    }

    /**
     * Sets the lead time before building, since all three setters read timeAfter.
     */
    fun initData(minute: Int) {
        timeAfter = minute
        setDay()
        setHour(day[0])
        setMinute(day[0], hour[0])
    }

    fun setDay() {
        day.clear()
        // Prepends an entry dated today whose isThis flag marks a choice for the present moment.
        if (isInter) {
            val now = Calendar.getInstance()
            now.add(Calendar.MONDAY, 0)//当前月份
            val bean = SelectTimeBean()
            bean.type = SelectTimeBean.SelectTimeType.Day
            bean.isThis = true
            val m = if (now[Calendar.MONTH] + 1 < 10) "0${now[Calendar.MONTH] + 1}" else "${now[Calendar.MONTH] + 1}"
            val d = if (now[Calendar.DAY_OF_MONTH] < 10) "0${now[Calendar.DAY_OF_MONTH]}" else now[Calendar.DAY_OF_MONTH]
            bean.data = "${now[Calendar.YEAR]}-$m-$d"
            bean.showStr = "现在出发"
            day.add(bean)
        }

        // Entry i is i days from now, except entry 0, which uses the earliest bookable time.
        for (i in 0 until num) {
            val bean = SelectTimeBean()
            var now = Calendar.getInstance()
            now.add(Calendar.DAY_OF_YEAR, i)
            if (i == 0) {
                val min = timeAfter
                now = Calendar.getInstance()
                now.add(Calendar.MINUTE, min)//提前多少分钟
                val m = now[Calendar.MINUTE]
                if (m >= 50) {
                    now = Calendar.getInstance()
                    // Minute 50 or later jumps into the next hour: with a lead time of 20 and
                    // minute 55 this adds 25, giving 20 past the next hour.
                    now.add(Calendar.MINUTE, timeAfter + 60 - m)//加到下个小时
                }
            }
            // Month and day are zero-padded so data reads yyyy-MM-dd, the same text setHour
            // compares against a formatted current date.
            val mon = if (now[Calendar.MONTH] + 1 < 10) {
                "0${now[Calendar.MONTH] + 1}"
            } else {
                "${now[Calendar.MONTH] + 1}"
            }
            bean.type = SelectTimeBean.SelectTimeType.Day
            bean.data =
                "${now[Calendar.YEAR]}-$mon-${if (now[Calendar.DAY_OF_MONTH] < 10) "0${now[Calendar.DAY_OF_MONTH]}" else now[Calendar.DAY_OF_MONTH]}"
            // Labels follow the offset i; from i 3 on, the label is built from the month and day
            // numbers.
            bean.showStr = when (i) {
                0 -> {
                    val day = now[Calendar.DAY_OF_MONTH]
                    val nowDefault = Calendar.getInstance()
                    nowDefault.add(Calendar.MONDAY, 0)
                    // If the lead time carried the first entry past midnight it is dropped: at
                    // 23:50 with a lead of 20 the time becomes 00:10 next day, so the list starts
                    // at i 1.
                    if (day != nowDefault[Calendar.DAY_OF_MONTH]) {
                        continue
                    }
                    "今天"
                }
                1 -> {
                    "明天"
                }
                2 -> {
                    "后天"
                }
                else -> {
                    (now[Calendar.MONTH] + 1).toString() + "月" + now[Calendar.DAY_OF_MONTH].toString() + "日"
                }
            }
            day.add(bean)
        }
    }

    fun setHour(date: SelectTimeBean) {
        hour.clear()
        // A day flagged isThis gets one hour entry holding the current zero-padded hour, and its
        // isThis flag sends setMinute to its placeholder branch.
        if (date.isThis) {
            val bean = SelectTimeBean()
            bean.type = SelectTimeBean.SelectTimeType.Hour
            val now = Calendar.getInstance()
            now.add(Calendar.MONDAY, 0)
            bean.data = if (now[Calendar.HOUR_OF_DAY] < 10) "0${now[Calendar.HOUR_OF_DAY]}" else now[Calendar.HOUR_OF_DAY].toString()
            bean.showStr = "-"
            bean.isThis = true
            hour.add(bean)
        } else {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            // Only today starts at the earliest bookable hour: at 10:35 with a lead of 20, minute
            // 55 adds 25 minutes, reaching 11:00, so hours run 11 to 23.
            if (date.data == simpleDateFormat.format(Date())) {
                val min = timeAfter
                var now = Calendar.getInstance()
                now.add(Calendar.MINUTE, min)//提前多少分钟
                var hh = 0
                val m = now[Calendar.MINUTE]
                if (m >= 50) {
                    now = Calendar.getInstance()
                    now.add(Calendar.MINUTE, 60 + timeAfter - m)//加到下个小时
                    hh = now[Calendar.HOUR_OF_DAY]
                } else {
                    hh = now[Calendar.HOUR_OF_DAY]
                }
                for (i in hh..23) {
                    val bean = SelectTimeBean()
                    bean.type = SelectTimeBean.SelectTimeType.Hour
                    // Hour data is not padded, so setMinute pads single digits before matching.
                    bean.data = i.toString()
                    bean.showStr = "$i" + "点"
                    hour.add(bean)
                }
            } else {
                for (i in 0..23) {
                    val bean = SelectTimeBean()
                    bean.type = SelectTimeBean.SelectTimeType.Hour
                    bean.data = i.toString()
                    bean.showStr = "$i" + "点"
                    hour.add(bean)
                }
            }
        }
    }

    fun setMinute(date: SelectTimeBean?, hourBean: SelectTimeBean?) {
        minute.clear()
        // A null hourBean goes to the else branch, where a null day or hour becomes the text null
        // and cannot match the current time.
        if (hourBean!=null && hourBean.isThis) {
            val bean = SelectTimeBean()
            bean.type = SelectTimeBean.SelectTimeType.Minute
            val now = Calendar.getInstance()
            now.add(Calendar.MONDAY, 0)
            bean.data = if (now[Calendar.MINUTE] < 10) "0${now[Calendar.MINUTE]}" else now[Calendar.MINUTE].toString()
            bean.showStr = "-"
            bean.isThis = true
            minute.add(bean)
        } else {
            val tempFormat = SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA)
            val min = timeAfter
            var pastMin = false
            val now = Calendar.getInstance()

            //提前时间转化的时间
            now.add(Calendar.MINUTE, min)//提前多少分钟

            //如果当前选中时间是今天
            if (("${date?.data} ${hourBean?.data.let {if (it?.length==1) "0$it" else it }}" == tempFormat.format(now.time))){
                // Set only when the chosen day and hour equal the day and hour of now plus
                // timeAfter, so only that hour has its earlier minutes cut.
                pastMin = true
            }

            /**
             * 比如 10:53  提前 20分钟   那么实际可能的最早预约时间是11:13
             */
            var index =
                if (pastMin) {
                    //此时if里面取提前分钟之后的时间
                    val now = Calendar.getInstance()
                    now.add(Calendar.MINUTE, min)//提前多少分钟
                    val m = now[Calendar.MINUTE]
                    if (m >= 50) {
                        val hh = Calendar.getInstance()
                        hh.add(Calendar.MINUTE, 60 - m)
                        val hhStr = hh[Calendar.MINUTE].toString()
                        hhStr.substring(0, 1).toInt()
                    } else {
                        // The index is the ten-minute slot after the one holding now plus
                        // timeAfter: at 10:15 with a lead of 20, m is 35, and 3 plus 1 gives 4,
                        // leaving 40 and 50.
                        val m = now[Calendar.MINUTE]
                        if (m < 10) {
                            1
                        } else {
                            val mStr = m.toString()
                            mStr.substring(0, 1).toInt() + 1
                        }
                    }
                } else {
                    0
                }

            // Slot i stores i followed by 0, giving 00 to 50 in steps of ten; an index above 5
            // leaves the list empty.
            for (i in index..5) {
                val bean = SelectTimeBean()
                bean.type = SelectTimeBean.SelectTimeType.Minute
                val now = Calendar.getInstance()
                now.add(Calendar.MONDAY, 0)
                bean.data = "${i}0"
                bean.showStr = "${i}0" + "分"
                minute.add(bean)
            }
        }
    }
}
