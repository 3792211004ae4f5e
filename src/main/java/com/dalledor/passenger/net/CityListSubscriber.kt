/*
 * Three RespSubscriber variants turn a CityBean list response into success and error callbacks;
 * each error path logs and passes null to its error callback after the base class runs. The outer
 * class stores the list in MyApplication.openCityList, InterCity stores it in
 * MyApplication.interCityList and feeds InterCityOpenUtlis.initMap before its callback, and
 * PassThrough stores nothing.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.utils.InterCityOpenUtlis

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
        // Cached before next runs, so next can read it there; a null response or null data sets
        // the shared list to null.
        MyApplication.openCityList = t?.data
        next(t?.data)
    }

    /**
     * The base class receives requestHelper and flag, not helper or isShowDialog; a null flag is
     * passed on as is.
     */
    class PassThrough(val errorToast: Boolean,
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
            next.invoke(resp?.data)
        }

    }

    /**
     * As with PassThrough, RespSubscriber gets baseHelper and b rather than helper and
     * isShowDialog.
     */
    class InterCity(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean, baseHelper:
    RequestHelper, b: Boolean?, private val next: (t: List<CityBean>?) -> Unit, private val errorNext: (t: List<CityBean>?) -> Unit) : RespSubscriber<List<CityBean>>(baseHelper, b) {
        override fun showToast(): Boolean {
            return errorToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
            errorNext(null)
        }

        override fun onSuccess(resp: Resp<List<CityBean>>?, message: String?) {
            MyApplication.interCityList = resp?.data
            // initMap gets the same list, null included, before next is called.
            InterCityOpenUtlis.initMap(resp?.data)
            next.invoke(resp?.data)
        }
    }
}
