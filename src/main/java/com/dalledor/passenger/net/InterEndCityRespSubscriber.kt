/*
 * Fetches the list of intercity end cities and hands it to next as received. On error the base
 * class runs, the code and message are logged, and onFailure receives null.
 */
package com.dalledor.passenger.net

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

/**
 * @describe: 城际终点城市
 */
class InterEndCityRespSubscriber(
    internal val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , requestHelper: RequestHelper,
    flag: Boolean?,
    internal val next: (List<CityBean>?) -> Unit,
    internal val onFailure: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(requestHelper, flag) {
    /**
     * Returns the errorToast constructor value, letting each caller choose this hook's answer.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        onFailure.invoke(null)
    }

    override fun onSuccess(d: Resp<List<CityBean>>?, message: String?) {
        next.invoke(d?.data)
    }
}
