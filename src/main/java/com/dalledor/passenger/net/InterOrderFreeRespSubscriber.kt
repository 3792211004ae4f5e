/*
 * Delivers intercity order fee data with a flag that says whether data arrived. next gets true
 * only with a non-null InterOrderMoney and gets false otherwise, while onFailure always gets false
 * and null after base handling and logging.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.Resp

/**
 * @describe:城际订单费用，第一个参数表示是否取到数据
 */
class InterOrderFreeRespSubscriber(
        internal val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean
        , requestHelper: RequestHelper,
        flag: Boolean?,
        internal val next: (Boolean, InterOrderMoney?) -> Unit,
        internal val onFailure: (Boolean, InterOrderMoney?) -> Unit
) : RespSubscriber<InterOrderMoney>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(false, null)
    }

    override fun onSuccess(d: Resp<InterOrderMoney>?, message: String?) {
        // For example, a response whose data is null takes the else branch and calls next(false,
        // null).
        if (d?.data != null) {
            next.invoke(true, d.data)
        } else {
            next.invoke(false, d?.data)
        }
    }
}
