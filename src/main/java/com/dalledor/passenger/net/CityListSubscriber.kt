package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

/**
 * Success overwrites the shared MyApplication.openCityList even with null, clearing any earlier
 * list.
 */
class CityListSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val next: (List<CityBean>?) -> Unit
        ,
        private val nextError: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(helper, isShowDialog) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError(null)
    }

    override fun onSuccess(t: Resp<List<CityBean>>?, httoInfo: String?) {
        // Assigned before next so the callback can read the shared list.
        MyApplication.openCityList = t?.data
        next(t?.data)
    }
}
