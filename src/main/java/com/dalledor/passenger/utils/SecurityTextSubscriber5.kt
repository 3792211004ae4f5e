/*
 * Handles the result of the safety-message request and feeds the marquee. Any non-null result goes
 * to SecurityTextUtils.setSecurityText. Then, on both success and error, the entries of
 * SecurityTextUtils' mSecurityTextList are appended to the caller's list, which is handed to next
 * with a SortMarqueeAdapter over it.
 */
package com.dalledor.passenger.utils

import android.content.Context
import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter

class SecurityTextSubscriber5(
    private val errorToast: Boolean,
    helper: RequestHelper,
    isShowDialog: Boolean,
    requestHelper: RequestHelper,
    showLoading: Boolean?,
    private val context: Context,
    private val list: MutableList<SafetyMessageBean>,
    private val next: ((Boolean, SortMarqueeAdapter) -> Unit)
) : RespSubscriber<List<SafetyMessageBean>>(requestHelper, showLoading) {

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = ${code} , msg = ${msg} ")
        // The error path reuses whatever is cached, so next's flag is false only when the cache
        // and list are both empty.
        SecurityTextUtils.get().mSecurityTextList.forEach {
            list.add(it)
        }
        next.invoke(list.isNotEmpty(), SortMarqueeAdapter(context, list))
    }

    /**
     * 缓存返回的安全提示后回调
     */
    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, engineCode: String?) {
        // A null resp or null data stores nothing, and the entries already in the cache are
        // appended unchanged.
        resp?.data?.let {
            SecurityTextUtils.get().setSecurityText(it)
        }

        SecurityTextUtils.get().mSecurityTextList.forEach {
            list.add(it)
        }
        next.invoke(list.isNotEmpty(), SortMarqueeAdapter(context, list))
    }
}
