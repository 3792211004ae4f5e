package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp

/**
 * next(true, list) only for a non-empty list; null or empty data become next(false, null), and
 * errors call nothing.
 */
class QueryPriceListSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    private val next: (Boolean, List<QueryPriceBean>?) -> Unit

) : RespSubscriber<List<QueryPriceBean>>(helper, isShowDialog) {

    /**
     * Hands the full QueryPriceBean list to the caller when it has at least one entry.
     * requestHelper and showDialog go to RespSubscriber; helper is not read, and isShowDialog only
     * stands in for a null showDialog.
     */
    constructor(errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean,
                requestHelper: RequestHelper, showDialog: Boolean?, next: (result: Boolean, response: List<QueryPriceBean>?) -> Unit
    ) : this(errorToast, requestHelper, showDialog ?: isShowDialog, next)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<List<QueryPriceBean>>?, httoInfo: String?) {
        t?.data?.let {
            if (it.isNotEmpty()) {
                next(true, it)
                // Returning here stops the fallback next(false, null) below from running too.
                return
            }
        }
        next(false, null)
    }
}
