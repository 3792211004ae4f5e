package com.dalledor.passenger.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.models.SelectDialogGetStr
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.net.RespSubscriberData
import com.dalledor.wh.dialog.SelectDialog
import io.reactivex.Flowable
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.support.v4.withArguments
import org.json.JSONObject

/**
 * 扩展方法
 */

/**
 * [Flowable.subscribe]封装
 * @param helper RequestHelper 必传项
 * @param isShowDialog Boolean 是否显示dialog
 * @param errorToast Boolean 错误情况下是否提示
 * @param success Function2<String?, Resp<T>?, Unit> 成功回调
 * @param error Function2<Int, String, Unit> 失败回调
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    errorToast: Boolean = true,
    crossinline success: (String?, Resp<T>?) -> Unit,
    crossinline error: (Int, String) -> Unit
) {
    // The anonymous subscriber is created inside an inline function, so success and error are
    // crossinline; they run later, from the subscriber's callbacks.
    defaultScheduler(this).subscribe(object : RespSubscriber<T>(helper, isShowDialog) {
        override fun onSuccess(response: Resp<T>?, msg: String?) {
            success.invoke(msg, response)
        }

        // The base class reads this to decide whether a failure is shown to the user; false keeps
        // the failure quiet but still logs it.
        override fun showToast(): Boolean {
            return errorToast
        }

        // The base handler runs first, so its own handling, such as the toast that showToast()
        // allows, happens before the caller's error callback.
        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            error.invoke(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }
    })
}

/**
 * [Flowable.subscribe]封装
 * @param helper RequestHelper 必传项
 * @param isShowDialog Boolean 是否显示dialog
 * @param errorToast Boolean 错误情况下是否提示
 * @param success Function2<String?, Resp<T>?, Unit> 成功回调
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    errorToast: Boolean = true,
    crossinline success: (String?, Resp<T>?) -> Unit
) {
    defaultScheduler(this).subscribe(object : RespSubscriber<T>(helper, isShowDialog) {
        override fun onSuccess(response: Resp<T>?, msg: String?) {
            success.invoke(msg, response)
        }

        override fun showToast(): Boolean {
            return errorToast
        }

        // With no error callback, a failure runs only the base handling and this log line; the
        // caller is never told.
        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }
    })
}

/**
 * [Flowable.subscribe]封装
 * @param helper RequestHelper 必传项
 * @param isShowDialog Boolean 是否显示dialog
 * @param errorToast Boolean 错误情况下是否提示
 * @param success Function2<String?, T?, Unit> 成功回调
 * @param error Function2<Int, String, Unit> 失败回调
 */
inline fun <reified T> Flowable<ResponseBody>.responseData(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    errorToast: Boolean = true,
    crossinline success: (String?, T?) -> Unit,
    crossinline error: (Int, String) -> Unit
) {
    // RespSubscriberData hands the callback the T payload directly, not the Resp wrapper, so
    // success gets (msg, T?) here.
    defaultScheduler(this).subscribe(object : RespSubscriberData<T>(helper, isShowDialog) {
        override fun onSuccess(t: T?, msg: String?) {
            success.invoke(msg, t)
        }

        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            error.invoke(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }
    })
}

/**
 * [Flowable.subscribe]封装
 * @param helper RequestHelper 必传项
 * @param isShowDialog Boolean 是否显示dialog
 * @param errorToast Boolean 错误情况下是否提示
 * @param success Function2<String?, T?, Unit> 成功回调
 */
inline fun <reified T> Flowable<ResponseBody>.responseData(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    errorToast: Boolean = true,
    crossinline success: (String?, T?) -> Unit
) {
    // This is the same as the variant above but has no error callback; failures only reach the
    // base handler and the log.
    defaultScheduler(this).subscribe(object : RespSubscriberData<T>(helper, isShowDialog) {
        override fun onSuccess(t: T?, msg: String?) {
            success.invoke(msg, t)
        }

        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
        }
    })
}

/**
 * 仅在主进程中执行next
 */
inline fun Application.isMainProcess(next: () -> Unit) {
    // The process name is looked up by pid. It only matches packageName in the main process,
    // because secondary processes are named like "package:suffix".
    var pid = android.os.Process.myPid()
    val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var processName = ""
    // runningAppProcesses can be null. Then processName stays "", the comparison fails, and next()
    // is skipped.
    val runningAppProcesses = mActivityManager.runningAppProcesses
    if (runningAppProcesses != null) {
        for (appProcess in runningAppProcesses) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName
            }
        }
    }
    // TextUtils.equals is null-safe, so a missing processName just fails the check.
    if (TextUtils.equals(processName, packageName)) {
        next()
    }
}

/**
 * Map转JSON格式的RequestBody
 */
fun Map<String, *>?.toRequestBody(): RequestBody {
    // JSONObject(null) gives an empty object, so a null map sends "{}". Values go through
    // JSONObject's own conversion, so a nested map becomes a nested object.
    val json = JSONObject(this).toString()
    // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
}

/**
 * The same JSON body, for callers that pass the map as an argument.
 */
@JvmName("toRequestBodyOf")
fun toRequestBody(map: Map<String, *>?): RequestBody = map.toRequestBody()

/**
 * 显示选择dialog
 */
fun BaseActivity.showSelectDialog(
    list: List<SelectDialogGetStr>,
    function: (SelectDialogGetStr) -> Unit
) {
    val dialog = SelectDialog()
    // The list is passed as the "data" argument, so SelectDialog must read it back under that same
    // key.
    dialog.withArguments("data" to list)
    dialog.show(supportFragmentManager, "TYPE")
    // The listener is set after show(). A null selection never reaches function.
    dialog.setDialogListener { _, str -> str?.let(function) }
}
