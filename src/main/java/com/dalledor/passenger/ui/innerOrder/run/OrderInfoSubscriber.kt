/*
 * Receives the running order's details for RunOrderActivity, stores them in the activity's
 * orderBeanUtils and rebuilds the bottom panel. Errors are only logged after the base handling,
 * and a success without data changes nothing.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.RespSubscriber

class OrderInfoSubscriber : RespSubscriber<RunOrderBean> {
    private var isShowDialog: Boolean = false
    private var helper: RequestHelper
    private var errorToast: Boolean = true
    private var activity: RunOrderActivity

    constructor(errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean, subscriberHelper: RequestHelper, showLoading: Boolean, activity: RunOrderActivity) : super(subscriberHelper, showLoading) {
        this.errorToast = errorToast
        this.helper = helper
        this.isShowDialog = isShowDialog
        this.activity = activity
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<RunOrderBean>?, msg: String?) {
        // The null check keeps orderBeanUtils from being given a missing order, and it skips both
        // steps together.
        if (t?.data != null) {
            this.activity.orderBeanUtils.setData(t?.data)
            //处理订单状态
            this.activity.initBottom()
        }
    }


}
