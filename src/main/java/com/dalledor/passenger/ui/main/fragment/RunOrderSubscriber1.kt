/*
 * Handles the response saying whether an order is running. A non-null IsOrderingBean is passed to
 * the fragment's runOrderUtils, and then the running-order view is shown. Errors go through the
 * base class and are then logged.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class RunOrderSubscriber1(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, helper1: RequestHelper?, b: Boolean?, private val homeFragment: HomeFragment) :
    RespSubscriber<IsOrderingBean>(helper1, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(i: Int, msg: String) {
        super.onError(i, msg)
        Log.e("utils", "code = $i , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<IsOrderingBean>?, s: String?) {
        // A null body changes nothing on the fragment.
        if (resp?.data != null) {
            homeFragment.runOrderUtils.setData(resp.data)
            homeFragment.setRunOrderViewShow()
        }
    }
}
