/*
 * Handles a response carrying a list of CouponPackageListBean. A non-empty list is copied into a
 * mutable list, wrapped in CouponPListBean and posted as a sticky EventBus event. Errors go
 * through the base class and are then logged.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CouponPackageListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.CouponPListBean
import com.dalledor.passenger.net.RespSubscriber

import org.greenrobot.eventbus.EventBus

class CouponPackageSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, helper1: RequestHelper?, b: Boolean?) :
    RespSubscriber<List<CouponPackageListBean>>(helper1, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(i: Int, msg: String) {
        super.onError(i, msg)
        Log.e("utils", "code = $i , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<CouponPackageListBean>>?, s: String?) {
        val data = resp?.data
        // Null and empty lists post nothing, so an earlier sticky CouponPListBean is not replaced.
        if (data != null && data.isNotEmpty()) {
            EventBus.getDefault().postSticky(CouponPListBean(data.toMutableList()))
        }
    }
}
