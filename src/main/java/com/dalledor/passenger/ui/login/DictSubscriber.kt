/*
 * Subscriber for the app's basic data response. On success with a payload, it stores the payload
 * as MyApplication's mAppBaseData and then asks LoginActivity to show its legal content. On error,
 * it logs under the tag utils after the base class has handled the error.
 */
package com.dalledor.passenger.ui.login

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * @Description 查询字典的回调
 */
class DictSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    superHelper: RequestHelper,
    flag: Boolean?,
    private val activity: LoginActivity
) : RespSubscriber<AppBasicData>(superHelper, flag) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(t: Resp<AppBasicData>?, extra: String?) {
        // A null response or null data leaves mAppBaseData unchanged and skips showLegal.
        t?.data?.let {
            MyApplication.instance?.mAppBaseData = it
            activity.showLegal()
        }
    }
}
