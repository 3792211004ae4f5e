/*
 * Handles the server's answer to a cancel-fee check for a running order and picks which cancel
 * view RunOrderActivity shows. On success the data is matched by a fixed order of checks, and
 * anything unmatched, including a missing body, ends in the same fixed failure toast that onError
 * shows.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class CancelFeeSubscriber : RespSubscriber<CancelIsMoneyBean> {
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
        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * isDefault is tested first, so a response with isDefault true opens the fee dialog even when
     * its type is 1 or 2; type 1 passes cancelType to the no-service view, and type 2 opens the
     * plain cancel dialog.
     */
    override fun onSuccess(t: Resp<CancelIsMoneyBean>?, msg: String?) {
        var data = t?.data
        if (data?.isDefault == true) {
            //isDefault = true 走 默认的等待费
            this.activity.showCanaelFeeDialog(data)
        } else if (data?.type == 1) {
            //没有服务
            this.activity.showDriverNoService(data.cancelType)
        } else if (data?.type == 2) {
            this.activity.showCanaelDialog()
        } else {
            Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_SHORT).show()
        }
    }


}
