/*
 * Reports a PayResultBean request to caller lambdas, and on error builds a fresh PayResultBean so
 * that onFailure always receives a bean that is not null and carries the error message.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp

class PayInfoSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                        requestHelper: RequestHelper, showDialog: Boolean?, private val next: (result: Boolean, response: PayResultBean?) -> Unit,
                        private val onFailure: (result: Boolean, response: PayResultBean?) -> Unit
) : RespSubscriber<PayResultBean>(requestHelper, showDialog) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val bean = PayResultBean()
        bean.msg = msg
        // Only error code 99 sets is0Pay; any other code, for example 500, leaves is0Pay as
        // PayResultBean() created it, with only msg filled in.
        if (code == 99) {
            bean.is0Pay = true
        }
        onFailure.invoke(false, bean)
    }

    override fun onSuccess(resp: Resp<PayResultBean>?, msg: String?) {
        // On success the data is passed as is, so next may receive null.
        next.invoke(true, resp?.data)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
