/*
 * Turns a city-list request into two plain callbacks. A success hands its data list to next. A
 * failure goes through the base error handling, is logged, and then reaches nextError with null.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp

class CityListSubscriber2(val errorToast: Boolean,
                         val helper: RequestHelper,
                         val isShowDialog: Boolean,
                         requestHelper: RequestHelper,
                         flag: Boolean?,
                         val next: (List<CityBean>?) -> Unit,
                         val nextError: (List<CityBean>?) -> Unit
) : RespSubscriber<List<CityBean>>(requestHelper, flag) {

    /**
     * The errorToast constructor flag is the value this override reports to the base subscriber.
     */
    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        nextError.invoke(null)

    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, extra: String?) {
        // A null response reaches next as null, the same as a response without data.
        next.invoke(resp?.data)
    }

}
