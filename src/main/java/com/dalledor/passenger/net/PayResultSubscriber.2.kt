package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

/**
 * Failures are turned into a PayResultBean carrying the server message, so nextOnError always gets
 * a non-null bean with false.
 */
class PayResultSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    mHelper: RequestHelper,
    isShow: Boolean?,
    private val next: ((Boolean, PayResultBean?) -> Unit),
    private val nextOnError: ((Boolean, PayResultBean?) -> Unit)
) : RespSubscriber<PayResultBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)

        Log.e("utils", "code = $code , msg = $msg ")
        val temp=PayResultBean()
        temp.msg=msg;
        // Only code 99 sets set0Pay(true) on the bean. Every other code leaves it at the bean's
        // default.
        if (code == 99) {
          temp.set0Pay(true)
        }
        nextOnError.invoke(false,temp )
    }

    override fun onSuccess(t: Resp<PayResultBean?>?, msg: String?) {
        // Success always passes true, even when data is null, so callers must null-check the bean.
        next?.invoke(true, t?.data)
    }
}
