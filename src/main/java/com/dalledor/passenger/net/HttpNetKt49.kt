/*
 * Loads safety messages for the caller: a successful reply's list is passed to
 * SecurityTextUtils.get().setSecurityText and then to nextSuccess, and a failure is logged and
 * forwarded to nextError as null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

class HttpNetKt49(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val nextSuccess: (@ParameterName(
        name = "strings"
    ) List<SafetyMessageBean>?
    ) -> Unit, private val nextError: (@ParameterName(
        name = "strings"
    ) List<SafetyMessageBean>?
    ) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(helper1, b
) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // nextError receives null every time; the code and message only reach the log.
        nextError.invoke( null)
    }

    override fun onSuccess(it: Resp<List<SafetyMessageBean>>?, msg: String?) {
        // Storing happens before the callback runs; with null data only the callback runs, and it
        // is given null.
        it?.data?.let { it1 -> SecurityTextUtils.get().setSecurityText(it1) }
        nextSuccess.invoke(it?.data)
    }
}
