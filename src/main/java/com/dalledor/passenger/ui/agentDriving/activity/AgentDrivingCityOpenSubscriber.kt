/*
 * Handles the departure-city response: it caches the list in MyApplication.interCityList, passes
 * it to InterCityOpenUtlis.initMap, and then has the activity build its list from that cache. The
 * cache lets later departure pickers skip the request.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.InterCityOpenUtlis

/**
 * 出发城市
 *
 */
class AgentDrivingCityOpenSubscriber constructor(private val errorToast: Boolean,
                                                 private val helper: RequestHelper,
                                                 private val isShowDialog: Boolean,
                                                 helper1: RequestHelper,
                                                 b: Boolean,
                                                 private val activity: AgentDrivingSCActivity) : RespSubscriber<List<CityBean>>(helper1, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The request is made only while the cache is null, so getStartCityy finds no data here
        // and shows an empty, sorted list.
        activity.getStartCityy()
    }

    override fun onSuccess(t: Resp<List<CityBean>>?, s: String?) {
        // A null response stores null, so the next departure picker sends the request again.
        MyApplication.interCityList = t?.data
        //初始化城市开通数据
        InterCityOpenUtlis.initMap(t?.data)

        activity.getStartCityy()
    }

}
