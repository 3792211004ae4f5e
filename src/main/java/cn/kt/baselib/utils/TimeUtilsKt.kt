/*
 * Converts epoch-millisecond timestamps to text and date strings back to timestamps, using
 * SimpleDateFormat with Locale.CHINA and the device's default time zone. It also builds relative
 * labels: elapsed-time phrases, countdown clocks, weekday names and today/tomorrow markers. Many
 * formatting helpers go through Long.toTime, which toTimeWeek, timeDay, timeDay2 and showTime
 * call. Parsing goes through parserTime and parserDate, which catch parse errors and return a
 * fallback value. Each call creates its own formatter or Calendar, so calls share no state, and
 * several Any or Context receivers are never used by the body.
 */
package cn.kt.baselib.utils

import android.annotation.SuppressLint
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间戳转换
 */
@SuppressLint("SimpleDateFormat")
fun Long.toTime(time: String = "yyyy-MM-dd HH:mm"): String = SimpleDateFormat(time, Locale.CHINA).format(Date(this))

/**
 * The receiver must be a decimal millisecond count, because toLong throws NumberFormatException on
 * any other text.
 */
@SuppressLint("SimpleDateFormat")
fun String.toTime(format: String = "yyyy-MM-dd HH:mm"): String = SimpleDateFormat(format, Locale.CHINA).format(Date(this.toLong()))
/**
 * 时间戳转通用格式 yyyy-MM-dd HH:mm:ss
 */
@SuppressLint("SimpleDateFormat")
fun Long.toDefaultTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(this))

/**
 * 时间戳距当前时间的天数
 */
@SuppressLint("SimpleDateFormat")
fun Long.toThisDay(): String = ((this - System.currentTimeMillis()) / 1000 / 60 / 60 / 24).toInt().toString()

/**
 * 日期 星期 时分，如 yyyy-MM-dd 周一 HH:mm
 */
fun Long.toTimeWeek(): String = "${toTime("yyyy-MM-dd")} ${toWeek()} ${toTime("HH:mm")}"

/**
 * 计算两个时间戳 间隔
 * 刚刚
 * ?秒前
 * ?分前
 * ?小时前
 * 一天前
 * 两天前
 * yyyy-MM-dd HH:mm:ss
 */
fun Long.interval(nowTime: Long = System.currentTimeMillis()): String {
    val date1 = Date(this)
    val date2 = Date(nowTime)
    val diff = date2.time - date1.time
    val sec = 60
    val hour = 60 * sec
    // Both limits are in seconds: yesday is 172800 (48 hours) and beforeYesday is 259200 (72
    // hours), so "一天前" covers 24–48 hours and "两天前" covers 48–72 hours.
    val yesday = 2 * 24 * hour
    val beforeYesday = 3 * 24 * hour
    val s = diff / 1000
    // The branches are checked in order. For example, a diff of 90000 ms gives s = 90, which
    // returns "1分前", and s = 7200 returns "2小时前". Because the check is s <= sec, exactly 60
    // seconds still reads "60秒前". A timestamp in the future gives a negative s, which falls into
    // "刚刚".
    return when {
        s < 10 -> "刚刚"
        s <= sec -> s.toString() + "秒前"
        s < hour -> (s / sec).toString() + "分前"
        s < 24 * hour -> (s / sec / sec).toString() + "小时前"
        s < yesday -> "一天前"
        s < beforeYesday -> "两天前"
        else -> toDefaultTime()
    }
}

/**
 * Both times are truncated to local midnight before subtracting, so 23:00 one day against 01:00
 * the next day counts as 1 day. A start time after nowTime is clamped to 0.
 */
fun Long.intervalTime(nowTime: Long = System.currentTimeMillis()): Int {
    val calendar1 = Calendar.getInstance()
    calendar1.timeInMillis = this//开始时间
    // Milliseconds are cleared as well, so the difference is a whole number of local days.
    calendar1.set(Calendar.HOUR_OF_DAY, 0)
    calendar1.set(Calendar.MILLISECOND, 0)
    calendar1.set(Calendar.MINUTE, 0)
    calendar1.set(Calendar.SECOND, 0)
    val timeInMillis1 = calendar1.timeInMillis
    val calendar2 = Calendar.getInstance()
    calendar2.timeInMillis = nowTime //结束时间
    calendar2.set(Calendar.HOUR_OF_DAY, 0)
    calendar2.set(Calendar.MINUTE, 0)
    calendar2.set(Calendar.SECOND, 0)
    calendar2.set(Calendar.MILLISECOND, 0)
    val timeInMillis2 = calendar2.timeInMillis
    val l: Long = (timeInMillis2 - timeInMillis1) / 1000 / 60 / 60 / 24
    return if (l > 0) l.toInt() else 0
}

/**
 * The string is built from nowTime minus the receiver, so the receiver is the earlier time.
 */
fun Long.intervalMMSS(nowTime: Long): String {
    val date1 = Date(this)
    val date2 = Date(nowTime)
    val diff = date2.time - date1.time
    return diff.intervalMMSS()
}

fun Long.intervalHHMMSS(nowTime: Long): String {
    val date1 = Date(this)
    val date2 = Date(nowTime)
    val diff = date2.time - date1.time
    return diff.intervalHHMMSS()
}

/**
 * Despite its name, ms holds whole seconds. For example, 3725000 ms gives 3725, which formats as
 * "01:02:05". The else branch does not wrap the hours at 24, so 90000 seconds shows "25:00:00".
 */
fun Long.intervalHHMMSS(): String {
    val sec = 60
    val hour = 60 * sec
    val oneDay = 24 * hour
    val ms = this / 1000
    return when {
        ms < sec -> String.format(Locale.CHINA, "00:00:%02d", ms)
        ms < hour -> String.format(Locale.CHINA, "00:%02d:%02d", ms / sec, ms % sec)
        ms < oneDay -> String.format(Locale.CHINA, "%02d:%02d:%02d", ms / sec / sec, ms / sec % sec, ms % sec)
        else -> String.format(Locale.CHINA, "%02d:%02d:%02d", ms / sec / sec, ms / sec % sec, ms % sec)
    }
}

/**
 * The result is a clock only below one hour, for example 125000 ms gives "02:05". Longer spans
 * become whole hours with "小时", then day words, and from 72 hours on the result is "超过两天".
 */
fun Long.intervalMMSS(): String {
    val sec = 60
    val hour = 60 * sec
    val oneDay = 24 * hour
    val twoDay = 2 * oneDay
    val threeDay = 3 * oneDay
    val s = this / 1000
    return when {
        s < sec -> String.format(Locale.CHINA, "00:%02d", s)
        s < hour -> String.format(Locale.CHINA, "%02d:%02d", s / sec, s % sec)
        s < oneDay -> (s / sec / sec).toString() + "小时"
        s < twoDay -> "一天"
        s < threeDay -> "两天"
        else -> "超过两天"
    }
}


fun Long.toWeek(pre: String = "周"): String {
    var week = ""
    val c = Calendar.getInstance()
    c.time = Date(this)
    // Calendar numbers DAY_OF_WEEK from 1 (Sunday) to 7 (Saturday). Here 2–7 map to 一 through 六
    // and 1 maps to 日, each after the prefix pre, so pre "星期" yields "星期一".
    week = when (c.get(Calendar.DAY_OF_WEEK)) {
        2 -> String.format("%s一", pre)
        3 -> String.format("%s二", pre)
        4 -> String.format("%s三", pre)
        5 -> String.format("%s四", pre)
        6 -> String.format("%s五", pre)
        7 -> String.format("%s六", pre)
        1 -> String.format("%s日", pre)
        else -> ""
    }
    return week
}

@SuppressLint("SimpleDateFormat")
fun String?.parserTime(format: String = "yyyy-MM-dd HH:mm:ss") :Long{
    // Null or empty input returns 0, and a failed parse also leaves 0 after the stack trace is
    // printed, so callers cannot tell a failure from the epoch itself.
    if (this.isNullOrEmpty()) return 0
    val formats = if (format.isEmpty()) "yyyy-MM-dd HH:mm:ss" else format
    val sdf = SimpleDateFormat(formats, Locale.CHINA)
    var date: Long = 0
    try {
        date = sdf.parse(this).time
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}

@SuppressLint("SimpleDateFormat")
fun String?.parserDate(format: String = "yyyy-MM-dd HH:mm:ss") :Date{
    // Null returns the current time, and an empty or unparseable string also ends up as the
    // current time through the catch block.
    if (this == null) return Date()
    val formats = if (format.isEmpty()) "yyyy-MM-dd HH:mm:ss" else format
    val sdf = SimpleDateFormat(formats,Locale.CHINA)
    var date: Date = Date()
    try {
        date = sdf.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}

/**
 * 将给定的时间戳转换成当前日历圈时间类型
 */
fun Long.timeDay(nowTime: Long = System.currentTimeMillis()): String {
    val c = Calendar.getInstance()
    c.timeInMillis = nowTime
    val day = c[Calendar.DATE]
    // The Calendar is lenient, so setting DATE past the month's end rolls into the next month.
    // data1 is tomorrow and data2, one more day on, is the day after.
    c[Calendar.DATE] = day + 1
    val data1 = c.timeInMillis
    c.add(Calendar.DATE, 1)
    val data2 = c.timeInMillis
    // The comparison uses yyyy-MM-dd strings, so only the calendar day matters, not the time of
    // day.
    return if (toTime("yyyy-MM-dd") == nowTime.toTime("yyyy-MM-dd"))
        "今天"
    else if (toTime("yyyy-MM-dd") == data1.toTime("yyyy-MM-dd"))
        "明天"
    else if (toTime("yyyy-MM-dd") == data2.toTime("yyyy-MM-dd"))
        "后天"
    else
        ""
}


/**
 * 将给定的时间戳转换成当前日历圈时间类型
 */
fun Long.timeDay2(nowTime: Long = System.currentTimeMillis()): String {
    // A timestamp on the same calendar day as nowTime shows only HH:mm. Any other day shows the
    // full date and time.
    val timeS = if (toTime("yyyy-MM-dd") == nowTime.toTime("yyyy-MM-dd")) toTime("HH:mm") else toTime("yyyy-MM-dd HH:mm")
    Calendar.getInstance().apply {
        timeInMillis = nowTime
    }
    return timeS
}

fun String?.showTime(nowTime: Long = System.currentTimeMillis(), format: String = "yyyy-MM-dd HH:mm:ss"): String {
    if (this == null) return ""
    val data = nowTime.toTime("yyyy-MM-dd")
    // Only a string that starts with today's yyyy-MM-dd is re-parsed with format and shortened to
    // HH:mm. Any other string is returned unchanged.
    return if (this.startsWith(data)) {
        this.parserTime(format).toTime("HH:mm")
    } else this
}


fun Any.getDate(simpleStr: String = "yyyy-MM-dd HH:mm"): String? {
    val formatter = SimpleDateFormat(simpleStr,Locale.CHINA)
    return formatter.format(Date())
}

fun Context.getDateNextYear(amount: Int? = 3): String? {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    val date = Date()//取时间
    val calendar = Calendar.getInstance()
    // A null amount formats the current time unchanged. The default moves it three years ahead.
    if (amount != null)
        calendar.add(Calendar.YEAR, amount)
    return formatter.format(calendar.time)
}

fun Any.getYearMonth(amount: Int? = null, format: String = "yyyyMM"): String? {
    val calendar = Calendar.getInstance()
    // Null and 0 both keep the current month. A negative amount moves back that many months.
    if (amount != null && amount != 0)
        calendar.add(Calendar.MONTH, amount)
    val formatter = SimpleDateFormat(format)
    return formatter.format(calendar.time)
}

fun Any.getYearTime(data: Long? = System.currentTimeMillis()): String? {
    val formatter = SimpleDateFormat("HH:mm")
    return formatter.format(Date(data ?: System.currentTimeMillis()))
}

fun String.getCalendar(): Calendar {
    val formatter = SimpleDateFormat("yyyyMMdd")
    // parse throws ParseException if the text does not start with a yyyyMMdd date.
    val date = formatter.parse(this)
    val calendar = Calendar.getInstance()
    calendar.time = date
    return calendar
}

fun Any.getThisData(num: Int = 0, unit: Int = Calendar.MONTH): Calendar {
    val calendar = Calendar.getInstance()
    // A negative num moves the calendar back in the chosen unit from now.
    calendar.add(unit, num)
    return calendar
}

fun Calendar.getMonth(): Int {
    // Calendar.MONTH is zero-based, so adding 1 gives 1–12.
    return get(Calendar.MONTH) + 1
}

fun Calendar.getDay(): Int {
    return get(Calendar.DATE)
}

fun Calendar.getString(formatString: String = "yyyy-MM-dd HH:mm"): String {
    val format = SimpleDateFormat(formatString)
    return format.format(time)
}

fun Any.getMonthLastDay(year: Int, month: Int): Int {
    // Only year, month and day are set. The time-of-day fields kept from now do not change the day
    // count, so February of a leap year returns 29.
    val cal = Calendar.getInstance()
    //年
    cal[Calendar.YEAR] = year
    //月，因为Calendar里的月是从0开始，所以要-1
    cal[Calendar.MONTH] = month - 1
    //日，设为一号
    cal[Calendar.DATE] = 1
    //在当月内把一号回滚一天，即得到当月最后一天
    cal.roll(Calendar.DATE, -1)
    //获取月份中的最大天数
    return cal[Calendar.DAY_OF_MONTH]
}
