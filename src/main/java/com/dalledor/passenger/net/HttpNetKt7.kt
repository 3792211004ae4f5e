/*
 * Handles a list-of-CityBean response through RespSubscriber. On success it only forwards the
 * data, possibly null, to next and stores nothing itself. On error it logs the code and message
 * and calls onFailure with null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

/**
 * 查询城市列表
 */
class HttpNetKt7(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    baseHelper: RequestHelper,
    isShowDialog1: Boolean?,
    private val next: (List<CityBean>?) -> Unit,
    private val onFailure: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(baseHelper, isShowDialog1) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }
    override fun onSuccess(resp: Resp<List<CityBean>>?, message: String?) {
        // An empty or missing data field still counts as success here, so next must accept null.
        next.invoke(resp?.data)
    }
}
