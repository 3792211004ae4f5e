/*
 * Handles a list-of-CityBean response through RespSubscriber. On success it saves the data to
 * MyApplication.openCityList and then hands it to next. On error it logs the code and message and
 * gives onFailure null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

/**
 * 开通城市列表查询
 */
class HttpNetKt61(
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
        // The cache is assigned before next is invoked, so next sees the updated value. A missing
        // response or missing data overwrites the cache with null.
        MyApplication.openCityList = resp?.data
        next.invoke(resp?.data)
    }
}
