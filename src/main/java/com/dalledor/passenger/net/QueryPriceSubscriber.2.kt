package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp

/**
 * The server returns a list, but only the first QueryPriceBean is handed to the caller.
 */
class QueryPriceSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                           requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: QueryPriceBean?) -> Unit
) : RespSubscriber<List<QueryPriceBean>>(requestHelper, showDialog) {

    /**
     * On error the callback is never invoked; the caller sees failure only through the base class.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<QueryPriceBean>>?, msg: String?) {
        // A null list, an empty list and a null first element all map to (false, null).
        if (resp?.data != null && resp.data?.getOrNull(0) != null) {
            next.invoke(true, resp.data?.getOrNull(0))
        } else {
            next.invoke(false, null)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
