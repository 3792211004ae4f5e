/*
 * Alipay login path. The response carries an authorization info string, which is passed to
 * PayAndAuthUtils.zfbAuth on the LoginActivity. A non-empty callback result goes to wxLogin with
 * type code 2, the same login call the WeChat chain uses with type 1. An error logs and shows a
 * fixed toast.
 */
package com.dalledor.passenger.ui.login

import android.app.Activity
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.pay.PayAndAuthUtils

/**
 * @Description 支付宝授权
 */
class ZfbAuthSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    superHelper: RequestHelper,
    flag: Boolean?,
    private val activity: LoginActivity, host: LoginActivity
) : RespSubscriber<String>(superHelper, flag) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(activity, "获取支付宝信息出错", Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(t: Resp<String>?, extra: String?) {
        var authInfo: String? = t?.data
        // A null authInfo, from a null response or missing data, ends here without starting
        // authorization or showing any message.
        if (authInfo != null) {
            PayAndAuthUtils.zfbAuth(
                activity.act as Activity,
                authInfo
            ) { result ->
                log(activity, "支付宝授权回调参数 $result ")
                // Both a null and an empty result show the toast instead of logging in.
                if (!result.isNullOrEmpty()) {
                    activity.wxLogin(result, "2")
                } else {
                    Toast.makeText(
                        activity,
                        "未获取到支付宝数据",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
