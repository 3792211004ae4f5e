package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

/**
 * Passes the city list through without touching shared state; errors give null to nextError.
 */
class CityListSubscriber(val errorToast: Boolean,
                         val helper: RequestHelper,
                         val isShowDialog: Boolean,
                         requestHelper: RequestHelper,
                         flag: Boolean?,
                         val next: (List<CityBean>?) -> Unit,
                         val nextError: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError.invoke(null)

    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, extra: String?) {
        // Null data arrives at next as null, so callers must check for it.
        next.invoke(resp?.data)
    }

}
