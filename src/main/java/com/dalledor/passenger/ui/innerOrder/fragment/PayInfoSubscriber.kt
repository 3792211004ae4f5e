/*
 * Handles the enterprise-balance payment sent by OrderArriveFragment.firmPay. Whether the call
 * succeeds or fails, the subscriber asks the fragment to fetch the order again. The pay button and
 * status shown therefore come from the server's current order state rather than from this
 * response.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class PayInfoSubscriber(private val errorToast: Boolean,
                        private val helper: RequestHelper,
                        private val isShowDialog: Boolean,
                        requestHelper: RequestHelper,
                        showProgress: Boolean,
                        private val fragment: OrderArriveFragment) :
        RespSubscriber<PayResultBean>(requestHelper, showProgress) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Errors first go through RespSubscriber's handling and the log before the refresh.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        PayResultBean().apply {
            this.msg = msg
            if (code == 99)
                is0Pay = true
        }
        fragment.getOrder()
    }

    override fun onSuccess(resp: Resp<PayResultBean>?, message: String?) {
        resp?.data
        fragment.getOrder()
    }
}
