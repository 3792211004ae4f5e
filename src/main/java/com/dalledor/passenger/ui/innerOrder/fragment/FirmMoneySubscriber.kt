/*
 * Handles the enterprise wallet balance response. When the returned role is "1" it caches the
 * balance in MMKV and writes it into the fragment's balance text. `errorToast` decides whether
 * failures toast.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import android.widget.TextView
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

/**
 * `fragment` must still have a view when the response arrives, since `requireView()` throws
 * otherwise.
 */
class FirmMoneySubscriber(var errorToast :Boolean, helper: RequestHelper, b: Boolean,var fragment: FirmCreateOrderFragment) : RespSubscriber<BalanceBean>(helper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        if (null=="1"){
            MMKV.defaultMMKV().encode(Const.firmMoney, null as String?)
            fragment.requireView().findViewById<TextView>(R.id.fragment_createpersonal_balance).text =null
        }
    }

    override fun onSuccess(resp: Resp<BalanceBean>?, tag: String?) {
        val data = resp?.data
        // Any other role, or null data, leaves both the cache and the shown balance unchanged.
        if (data?.role=="1"){
            MMKV.defaultMMKV().encode(Const.firmMoney, data?.balance)
            fragment.requireView().findViewById<TextView>(R.id.fragment_createpersonal_balance).text = data?.balance
        }
    }
}
