/*
 * Delivers intercity order details through two-argument callbacks, where the first value tells
 * whether data arrived. A successful reply with data calls next(true, bean), a reply without data
 * calls next(false, null), and an error goes to the base class and the log before onFailure(false,
 * null).
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

/**
 * @describe: 获取城际订单信息，第一个参数表示是否取到数据
 */
class InterOrderInfoRespSubscriber(
        internal val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean
        , requestHelper: RequestHelper,
        flag: Boolean?,
        internal val next: (Boolean, InterOrderInfoBean?) -> Unit,
        internal val onFailure: (Boolean, InterOrderInfoBean?) -> Unit
) : RespSubscriber<InterOrderInfoBean>(requestHelper, flag) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * A false flag can therefore come from either callback, so the caller must also note which one
     * ran.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(false, null)
    }

    override fun onSuccess(d: Resp<InterOrderInfoBean>?, message: String?) {
        if (d?.data != null) {
            next.invoke(true, d?.data)
        } else {
            next.invoke(false, d?.data)
        }
    }
}
