/*
 * Reduces a QueryPriceBean list response to its first entry for a (found, bean) callback; failures
 * are only logged, so next gets no call when the request fails.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp

class FirstQueryPriceSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    private val next: (Boolean, QueryPriceBean?) -> Unit
) : RespSubscriber<List<QueryPriceBean>>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<List<QueryPriceBean>>?, httoInfo: String?) {
        // A null response, null data or an empty list all give next(false, null).
        if (t?.data?.getOrNull(0) == null) {
            next(false, null)
        } else {
            next(true, t.data?.getOrNull(0))
        }
    }
}
