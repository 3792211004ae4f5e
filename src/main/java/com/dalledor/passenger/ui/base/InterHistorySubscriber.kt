/*
 * Handles the response to a request for history addresses. Each returned item is wrapped as a
 * SearchAddressBean and appended to the activity's mHistoryAddress list, and then next runs.
 */
package com.dalledor.passenger.ui.base

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InterHistoryAddressBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.net.RespSubscriber

class InterHistorySubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    subscriberHelper: RequestHelper,
    b: Boolean?,
    private val activity: BaseAmapSelectActivity,
    private val next: () -> Unit
) : RespSubscriber<List<InterHistoryAddressBean>>(subscriberHelper, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<InterHistoryAddressBean>>?, s: String?) {
        val data = resp?.data
        data?.let {
            // If mHistoryAddress is null, the items are dropped. The list is appended to, not
            // replaced, so a second success adds to what is already there.
            data.forEach {
                activity.mHistoryAddress?.add(SearchAddressBean(true, it))
            }
        }

        // next runs on every success, even with null data. onError does not call it.
        next()
    }
}
