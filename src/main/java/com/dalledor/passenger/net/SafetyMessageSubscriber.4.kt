package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.SecurityTextUtils

/**
 * Delivers safety messages to the caller and also stores them in SecurityTextUtils for later use.
 */
class SafetyMessageSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                              requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: List<SafetyMessageBean>?) -> Unit, private val onFailure: (result: List<SafetyMessageBean>?) -> Unit
) : RespSubscriber<List<SafetyMessageBean>>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    /**
     * The stored text is only replaced when data is non-null; a null response keeps the previous
     * text.
     */
    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, msg: String?) {
        val data = resp?.data
        if (data != null) {
            SecurityTextUtils.get().setSecurityText(data)
        }
        // The caller still gets the callback with null data, so it must handle null as well.
        next.invoke(resp?.data)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
