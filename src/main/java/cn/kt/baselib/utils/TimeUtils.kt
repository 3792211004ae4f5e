/*
 * Plain-function forms of the time extensions with the same default patterns; the String toTime
 * returns "" for a null time, while parserTime passes null on to the extension.
 */
package cn.kt.baselib.utils

import android.content.Context

/**
 * TimeUtilsKt 中扩展方法的普通函数写法
 */
fun toTime(time: Long, format: String = "yyyy-MM-dd HH:mm"): String = time.toTime(format)

fun toTime(time: String?, format: String = "yyyy-MM-dd HH:mm"): String = time?.toTime(format) ?: ""

fun toDefaultTime(time: Long): String = time.toDefaultTime()

fun parserTime(time: String?, format: String = "yyyy-MM-dd HH:mm:ss"): Long = time.parserTime(format)

fun getDate(any: Any, simpleStr: String = "yyyy-MM-dd HH:mm"): String? = any.getDate(simpleStr)

fun getDateNextYear(context: Context, amount: Int? = 3): String? = context.getDateNextYear(amount)
