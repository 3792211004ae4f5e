/*
 * Copies a balance response into a WalletActivity's two balance fields and never updates views
 * itself. A null response, null data or any null amount falls back to "0.00".
 */
package com.dalledor.passenger.ui.mine.activity

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class FirmMoneySubscriber1(private val errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean, private val activity: WalletActivity) : RespSubscriber<BalanceBean>(helper, isShowDialog) {
    override fun showToast(): Boolean {
        return errorToast
    }
    /**
     * After the base error handling, both balances drop to "0.00", so a later reveal shows zero
     * instead of an older value.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg "
            )
        activity.myBalance = "0.00"
        activity.firmBalance = "0.00"
    }

    override fun onSuccess(t: Resp<BalanceBean>?, msg: String?) {
        val bean = t?.data
        activity.myBalance = bean?.personalBalance ?: "0.00"
        activity.firmBalance = bean?.balance ?: "0.00"
    }
}
