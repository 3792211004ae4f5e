package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

/**
 * Delivers the safety message list and caches a non-null list in SecurityTextUtils before the
 * callback runs, so the callback can read it there.
 */
class SafetyMessageSubscriber(val errorToast: Boolean,
                              val helper: RequestHelper,
                              val isShowDialog: Boolean,
                              requestHelper: RequestHelper,
                              flag: Boolean?,
                              val next: (List<SafetyMessageBean>?) -> Unit,
                              val nextError: (List<SafetyMessageBean>?) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // Failure always passes null, and the cached text is left untouched.
        nextError.invoke(null)
    }

    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, extra: String?) {
        if (resp!=null){
            val safety = resp.data
            // Null data leaves any earlier cached list in place, yet next still receives null.
            if (safety!=null){
                SecurityTextUtils.get().securityText = safety
            }
        }
        next.invoke(resp?.data)

    }


}
