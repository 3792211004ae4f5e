package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp

/**
 * Success always reports true, even when the data is null.
 */
class StringSubscriber(val errorToast: Boolean,
                       val helper: RequestHelper,
                       val isShowDialog: Boolean,
                       requestHelper: RequestHelper,
                       flag: Boolean?,
                       val next: (Boolean, String?) -> Unit,
                       val nextError: (Boolean, String?) -> Unit
) : RespSubscriber<String>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // Failure passes false with an empty string rather than null, so callers cannot tell it
        // from an empty success by the string alone.
        nextError.invoke(false, "")


    }

    override fun onSuccess(resp: Resp<String>?, extra: String?) {
        next.invoke(true, resp?.data)
    }

}
