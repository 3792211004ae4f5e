package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp

/**
 * Hands the full QueryPriceBean list to the caller when it has at least one entry.
 */
class QueryPriceListSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                               requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: List<QueryPriceBean>?) -> Unit
) : RespSubscriber<List<QueryPriceBean>>(requestHelper, showDialog) {

    /**
     * On error the callback is never invoked; the caller sees failure only through the base class.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<QueryPriceBean>>?, msg: String?) {
        // Both a null and an empty list are reported as (false, null), so success always carries a
        // non-empty list.
        if (resp?.data != null && resp.data?.isNotEmpty() == true) {
            next.invoke(true, resp.data)
        } else {
            next.invoke(false, null)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
