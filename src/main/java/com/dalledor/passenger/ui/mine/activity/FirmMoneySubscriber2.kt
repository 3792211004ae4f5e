/*
 * Stores the wallet response's personal and enterprise amounts on the given WalletActivity.
 * Missing values, and any failed request, leave "0.00" in both fields.
 */
package com.dalledor.passenger.ui.mine.activity

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class FirmMoneySubscriber2(private val errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean, private val activity: WalletActivity) : RespSubscriber<BalanceBean>(helper, isShowDialog) {
    /**
     * Error toasts appear only when the constructor flag is true, as WalletActivity passes it.
     */
    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg "
            )
        activity.myBalance = "0.00"
        activity.firmBalance = "0.00"
    }

    /**
     * personalBalance goes to myBalance and balance goes to firmBalance. Each falls back to "0.00"
     * on its own.
     */
    override fun onSuccess(t: Resp<BalanceBean>?, msg: String?) {
        val bean = t?.data
        activity.myBalance = bean?.personalBalance ?: "0.00"
        activity.firmBalance = bean?.balance ?: "0.00"
    }
}
