/*
 * Implements RequestHelper with empty bodies, so binding a disposable, finishing a request and
 * error toasts all do nothing.
 */
package com.dalledor.passenger.net

import cn.kt.baselib.net.RequestHelper

import io.reactivex.disposables.Disposable

class HttpNetKtAccountLogout1 : RequestHelper {
    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
    }

    override fun onRequestFinish(isShowLog: Boolean) {
    }

    override fun errorToast(msg: String?) {
    }
}
