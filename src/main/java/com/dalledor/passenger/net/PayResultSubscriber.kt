package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

/**
 * Both callbacks get a bean: errors build one carrying the server message, so nextError never
 * receives null.
 */
class PayResultSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (Boolean, PayResultBean?) -> Unit
        ,
        private val nextError: (Boolean, PayResultBean?) -> Unit
) : RespSubscriber<PayResultBean>(helper, isShowDialog) {

    /**
     * Failures are turned into a PayResultBean carrying the server message, so nextOnError always
     * gets a non-null bean with false. mHelper and isShow go to RespSubscriber; helper is not read,
     * and isShowDialog only stands in for a null isShow.
     */
    constructor(
        errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        mHelper: RequestHelper,
        isShow: Boolean?,
        next: (Boolean, PayResultBean?) -> Unit,
        nextOnError: (Boolean, PayResultBean?) -> Unit
    ) : this(errorToast, mHelper, isShow ?: isShowDialog, next, nextOnError)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val bean = PayResultBean()
        bean.msg = msg
        // Code 99 marks the bean through set0Pay(true); every other error code leaves that flag
        // unset.
        if (code == 99) {
            bean.is0Pay = true
        }
        nextError(false, bean)
    }

    override fun onSuccess(t: Resp<PayResultBean>?, httoInfo: String?) {
        // Success passes true even when data is null.
        next(true, t?.data)
    }
}
