/*
 * Local names for Flowable helpers: the scheduler functions delegate to imported ones of the same
 * names, and response hands next only the data argument of the responseData callback. Inline with
 * reified T keeps the type for responseData; next is crossinline because another lambda calls it.
 */
package cn.kt.baselib.utils

import cn.kt.baselib.net.RequestHelper
import cn.velviren.amaplib.util.defaultScheduler as ampDefaultScheduler
import cn.velviren.amaplib.util.ioScheduler as ampIoScheduler
import com.dalledor.passenger.utils.responseData
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * io 线程执行，主线程回调（与 amaplib 的同名方法为同一实现）
 */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> = ampDefaultScheduler()

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

/**
 * io 线程执行（与 amaplib 的同名方法为同一实现）
 */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> = ampIoScheduler()

/**
 * 只关心 data 的请求封装，结果交给 next，错误由 RequestHelper 提示
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    crossinline next: (T?) -> Unit
) {
    responseData<T>(helper, isShowDialog) { _, data -> next(data) }
}
