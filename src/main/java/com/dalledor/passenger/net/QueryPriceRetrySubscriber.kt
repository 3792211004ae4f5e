/*
 * Reads a price-query response whose data is a list and hands only its first QueryPriceBean to
 * next; errors reach the base class and the log but never next.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp

class QueryPriceRetrySubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((Boolean, QueryPriceBean?) -> Unit)
) : RespSubscriber<List<QueryPriceBean>?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<List<QueryPriceBean>?>?, msg: String?) {
        val data = t?.data
        // A null list, an empty list or a null first item reaches next(false, null).
        if (data?.getOrNull(0) != null) {
            next?.invoke(true, data[0])
        } else {
            next?.invoke(false, null)
        }
    }
}
