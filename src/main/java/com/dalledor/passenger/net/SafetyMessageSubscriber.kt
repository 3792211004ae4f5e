package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

/**
 * On success the payload is cached in SecurityTextUtils before next runs, so the callback sees the
 * cached text already set.
 */
class SafetyMessageSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    private val next: (List<SafetyMessageBean>?) -> Unit
    ,
    private val nextError: (List<SafetyMessageBean>?) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(helper, isShowDialog) {

    /**
     * Delivers the safety message list and caches a non-null list in SecurityTextUtils before the
     * callback runs, so the callback can read it there. requestHelper and flag go to
     * RespSubscriber; helper is not read, and isShowDialog only stands in for a null flag.
     */
    constructor(errorToast: Boolean,
                helper: RequestHelper,
                isShowDialog: Boolean,
                requestHelper: RequestHelper,
                flag: Boolean?,
                next: (List<SafetyMessageBean>?) -> Unit,
                nextError: (List<SafetyMessageBean>?) -> Unit
    ) : this(errorToast, requestHelper, flag ?: isShowDialog, next, nextError)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // Error always yields null, so callers cannot tell an error from an empty success by the
        // argument alone.
        nextError(null)
    }

    override fun onSuccess(t: Resp<List<SafetyMessageBean>>?, httoInfo: String?) {
        // Null data leaves any earlier cached text untouched, yet next still receives null.
        t?.data?.let { SecurityTextUtils.get().setSecurityText(it) }
        next(t?.data)
    }
}
