/*
 * Routes a paged order-list response to two callbacks: on success the page's content list goes to
 * onSuccessCallback, and on error the code and message are logged and onErrorCallback gets null.
 * showToast answers with errorToast.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class InterOrderListSubscriber1(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: ((ArrayList<InterOrderInfoBean>?) -> Unit),
    private val onErrorCallback: ((ArrayList<InterOrderInfoBean>?) -> Unit)
) :
    RespSubscriber<BasePagingBean<InterOrderInfoBean>>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    override fun onSuccess(resp: Resp<BasePagingBean<InterOrderInfoBean>>?, extra: String?) {
        // Null also reaches this callback when the response, its data or its content is null,
        // while an empty list passes through as is.
        onSuccessCallback(resp?.data?.content)
    }
}
