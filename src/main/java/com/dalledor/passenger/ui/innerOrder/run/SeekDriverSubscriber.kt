/*
 * Handles a RunOrderBean response for RunOrderActivity in one of two modes, chosen by selectType
 * at construction. In mode 1 the returned order is stored and the page is refreshed. In mode 2 the
 * body is ignored, the page is refreshed and the cancellation screen is opened.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.activity.InnerCancelOkActivity
import org.jetbrains.anko.startActivity

class SeekDriverSubscriber : RespSubscriber<RunOrderBean> {
    private var isShowDialog: Boolean = false
    private var helper: RequestHelper
    private var errorToast: Boolean = true
    private var activity: RunOrderActivity
    /**
     * 1 请求订单 2取消订单
     */
    private var selectType = 0

    constructor(errorToast: Boolean, helper: RequestHelper, isShowDialog: Boolean, subscriberHelper: RequestHelper, showLoading: Boolean, activity: RunOrderActivity, selectType: Int) : super(subscriberHelper, showLoading) {
        this.errorToast = errorToast
        this.helper = helper
        this.isShowDialog = isShowDialog
        this.activity = activity
        this.selectType = selectType
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<RunOrderBean>?, msg: String?) {
        // Any selectType other than 1 or 2 makes success a no-op. Mode 1 passes t?.data even when
        // it is null, unlike OrderInfoSubscriber, and stores it before setNewData runs.
        when (selectType) {
            1 -> {
                this.activity.orderBeanUtils.setData(t?.data)
                //处理订单状态
                this.activity.setNewData()
            }
            2 -> {
                this.activity.setNewData()
                this.activity.startActivity<InnerCancelOkActivity>()
            }
        }
    }

}
