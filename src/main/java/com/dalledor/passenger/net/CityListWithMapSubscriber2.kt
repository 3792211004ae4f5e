/*
 * Follows the same success flow as the map-building city subscriber. The list is stored on
 * MyApplication and passed to InterCityOpenUtlis.initMap before next is invoked, so next sees the
 * refreshed state.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

class CityListWithMapSubscriber2(val errorToast: Boolean,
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
        // Errors leave MyApplication.interCityList untouched, because only onSuccess writes it.
        nextError.invoke(null)

    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, extra: String?) {
        // Null data is stored as it is, replacing the previous list.
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        next.invoke(resp?.data)
    }

}
