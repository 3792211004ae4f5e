/*
 * Implements RequestHelper with empty bodies, so error toasts, disposable binding and
 * request-finish notices are all ignored.
 */
package com.dalledor.passenger.net

import cn.kt.baselib.net.RequestHelper
import io.reactivex.disposables.Disposable

class NetworkConfigRequestHelper() : RequestHelper {
    override fun errorToast(msg: String?) {

    }

    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
    }

    override fun onRequestFinish(isShowLog: Boolean) {
    }

}
