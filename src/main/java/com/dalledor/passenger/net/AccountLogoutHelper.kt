package com.dalledor.passenger.net

import cn.kt.baselib.net.RequestHelper

import io.reactivex.disposables.Disposable

/**
 * RequestHelper for the logout request sent while the app is leaving the account: there is no
 * screen to bind to, show a dialog on or toast from, so every hook does nothing.
 */
class AccountLogoutHelper : RequestHelper {
    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
    }

    override fun onRequestFinish(isShowLog: Boolean) {
    }

    override fun errorToast(msg: String?) {
    }
}
