/*
 * Refreshes OrderArriveFragment after getOrder: the returned order replaces the data in the
 * fragment's orderBeanUtils, and initView redraws the screen from it. A new state, such as a
 * completed payment, therefore switches the layout. Errors go to RespSubscriber and the log, and a
 * response without data leaves the screen as it was.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.RespSubscriber

class OrderInfoSubscriber(private val errorToast: Boolean,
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
        resp?.data?.let {
            fragment.orderBeanUtils.setData(it)
            fragment.initView()
        }
    }

}
