package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

/**
 * A successful list is stored in SecurityTextUtils before the caller sees it, so readers of that
 * store get the new text first.
 */
class SafetyMessageSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((List<SafetyMessageBean>?) -> Unit),
    private val nextOnError: ((List<SafetyMessageBean>?) -> Unit)
) : RespSubscriber<List<SafetyMessageBean>?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextOnError?.invoke(null);
    }

    override fun onSuccess(t: Resp<List<SafetyMessageBean>?>?, msg: String?) {
        val data = t?.data
        if (data != null) {
            // A null list leaves the earlier stored text in place instead of clearing it. next
            // still runs, and may receive null.
            SecurityTextUtils.get().setSecurityText(data)
        }
        next?.invoke(t?.data)
    }
}
