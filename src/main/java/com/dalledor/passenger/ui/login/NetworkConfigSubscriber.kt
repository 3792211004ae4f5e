package com.dalledor.passenger.ui.login

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber

/**
 * @Description 网络配置的回调
 */
class NetworkConfigSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    superHelper: RequestHelper,
    flag: Boolean?,
    private val configContext: Context, private val toastContext: Context,
    private val activity: LoginActivity
) : RespSubscriber<NetworkConfigBean>(superHelper, flag) {
    override fun showToast() = errorToast

    /**
     * On failure an empty NetworkConfigBean is installed so later readers never see the old or
     * null config, and the dictionary is still fetched.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(
            toastContext,
            "未获取到网络配置信息",
            Toast.LENGTH_SHORT
        ).show()
        var mApp = MyApplication.instance
        var networkConfigBean = NetworkConfigBean()
        mApp?.networkConfigBean = networkConfigBean
        // The dictionary request runs on this path too, so showLegal can still appear after a
        // config error.
        Api.get().post("passenger/auth/dict", mapOf())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<AppBasicData>(
                        activity,
                        true
                ) {
                    override fun showToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<AppBasicData>?, extra: String?) {
                        t?.data?.let {
                            MyApplication.instance?.mAppBaseData = it
                            activity.showLegal()
                        }
                    }
                })
    }

    /**
     * Success with data stores the config and then loads the dictionary; showLegal waits for that
     * second request.
     */
    override fun onSuccess(t: Resp<NetworkConfigBean>?, extra: String?) {
        log(configContext, "networkConfigBean = ${t?.data}")
        // A response that arrives without data is treated like an error, but unlike onError it
        // does not fetch the dictionary.
        if (t?.data != null) {
            var mApp = MyApplication.instance
            mApp?.networkConfigBean = t.data
            Api.get().post("passenger/auth/dict", mapOf())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<AppBasicData>(
                    activity,
                    true
                ) {
                    override fun showToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<AppBasicData>?, extra: String?) {
                        t?.data?.let {
                            MyApplication.instance?.mAppBaseData = it
                            activity.showLegal()
                        }
                    }
                })
        } else {
            var mApp = MyApplication.instance
            var networkConfigBean = NetworkConfigBean()
            mApp?.networkConfigBean = networkConfigBean
            // The toast uses configContext here, while onError uses toastContext.
            Toast.makeText(
                configContext,
                "未获取到网络配置信息",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
