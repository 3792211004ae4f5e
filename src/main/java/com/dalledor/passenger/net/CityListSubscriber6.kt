/*
 * Handles the reply to a city list request. On success the list is stored in
 * MyApplication.interCityList, handed to InterCityOpenUtlis.initMap and then passed to next. On
 * error the code and message are logged and errorNext is called with null. Only helper and flag
 * reach the base constructor.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

class CityListSubscriber6 : RespSubscriber<List<CityBean>> {

    private var errorToast = false
    private var helper: RequestHelper? = null
    private var isShowDialog = false
    private var next: (it: List<CityBean?>?) -> Unit
    private var errorNext: (it: List<CityBean?>?) -> Unit

    override fun showToast(): Boolean {
        return errorToast
    }

    constructor(
        errorToast: Boolean,
        requestHelper: RequestHelper?,
        isShowDialog: Boolean,
        helper: RequestHelper?,
        flag: Boolean?,
        next: (it: List<CityBean?>?) -> Unit,
        errorNext: (it: List<CityBean?>?) -> Unit
    ) : super(helper, flag) {
        this.errorToast = errorToast
        this.helper = requestHelper
        this.isShowDialog = isShowDialog
        this.next = next
        this.errorNext = errorNext
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The shared interCityList is left unchanged on error.
        errorNext(null)
    }

    override fun onSuccess(resp: Resp<List<CityBean>>?, message: String?) {
        // The shared list is written before next runs, so next can read it. A null response or
        // null data sets it to null rather than keeping the previous list.
        MyApplication.interCityList = resp?.data
        InterCityOpenUtlis.initMap(resp?.data)
        next(resp?.data)
    }
}
