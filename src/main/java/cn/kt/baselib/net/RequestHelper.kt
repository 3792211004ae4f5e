package cn.kt.baselib.net

import io.reactivex.disposables.Disposable

interface RequestHelper {
    /**
     * 错误提示
     * @param msg
     */
    fun errorToast(msg: String?) {}

    /**
     * 请求结束
     * @param isShowLog
     */
    fun onRequestFinish(isShowLog: Boolean) {}

    /**
     * 绑定一个事件
     * @param disposable 事件
     * @param isShowLog
     */
    fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {}
}
