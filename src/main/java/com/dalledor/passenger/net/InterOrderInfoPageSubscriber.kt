/*
 * Unwraps a paged InterOrderInfoBean response into a plain list for callers: next gets the page's
 * content on success, and errorNext gets null on failure.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp

class InterOrderInfoPageSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
RequestHelper, b: Boolean?, private val next: (t: ArrayList<InterOrderInfoBean>?) -> Unit, private val
errorNext: (t: ArrayList<InterOrderInfoBean>?) -> Unit) : RespSubscriber<BasePagingBean<InterOrderInfoBean>>(baseHelper, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        errorNext(null)
    }

    /**
     * The ?. chain gives null if the response, its data or the page's content is null, so next may
     * get null where an empty list might be expected.
     */
    override fun onSuccess(resp: Resp<BasePagingBean<InterOrderInfoBean>>?, message: String?) {
        next.invoke(resp?.data?.content)
    }
}
