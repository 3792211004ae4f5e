/*
 * Writes Log.d only while BaseLib.DEBUG is true; msg goes through toString, and the top-level log
 * uses tag "log" for a null obj.
 */
package cn.kt.baselib.utils

import android.util.Log
import cn.kt.baselib.BaseLib

/**
 * 调试日志，BaseLib.DEBUG 为 true 时输出，tag 默认为调用者类名
 */
fun Any.log(msg: Any?, tag: String = javaClass.simpleName) {
    if (BaseLib.DEBUG) Log.d(tag, msg.toString())
}

@JvmName("logOf")
fun log(obj: Any?, msg: Any?, tag: String = obj?.javaClass?.simpleName ?: "log") {
    if (BaseLib.DEBUG) Log.d(tag, msg.toString())
}
