/*
 * Handles the order-detail response requested by the fee-detail button in OrderArriveFragment. On
 * success it opens the fee detail screen with the returned order as the "data" extra; on error it
 * passes to RespSubscriber and logs the code and message.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.mine.FeeDetailActivity as InnerFeeDetailActivity
import org.jetbrains.anko.support.v4.startActivity

class ClickOrderInfoSubscriber(private val errorToast: Boolean,
                               private val helper: RequestHelper,
                               private val isShowDialog: Boolean,
                               requestHelper: RequestHelper,
                               showProgress: Boolean,
                               private val fragment: OrderArriveFragment) :
        RespSubscriber<RunOrderBean>(requestHelper, showProgress) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<RunOrderBean>?, message: String?) {
        // resp or its data may be null, and the screen then opens with a null "data" extra, the
        // same as the fragment's own path for an order without an id.
        fragment.startActivity<InnerFeeDetailActivity>("data" to resp?.data)
    }

}
