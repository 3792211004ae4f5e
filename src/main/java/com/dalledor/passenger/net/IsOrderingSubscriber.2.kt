package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.Resp

/**
 * Forwards the response data to onSuccessCallback. Errors call onErrorCallback with null after the
 * base class handles them. errorToast decides showToast().
 */
class IsOrderingSubscriber(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    private val onSuccessCallback: ((IsOrderingBean?) -> Unit),
    private val onErrorCallback: ((IsOrderingBean?) -> Unit)
) :
    RespSubscriber<IsOrderingBean>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onErrorCallback(null)
    }

    /**
     * Data may be null here, as on the error path.
     */
    override fun onSuccess(resp: Resp<IsOrderingBean>?, extra: String?) {
        onSuccessCallback(resp?.data)
    }
}
