package com.dalledor.passenger.ui.login

import android.content.Context
import android.util.Log

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.MainActivity

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Request subscriber for the network configuration fetched on the login screen. Every outcome
 * leaves the application holding a config object, so later reads never see a stale value.
 */
class NetworkConfigSubscriber(
        private val errorToast: Boolean,
        isShowDialog: Boolean,
        private val context: Context,
        private val toastContext: Context,
        helper: RequestHelper, isLoading: Boolean?,
        private val activity: LoginActivity
) : RespSubscriber<NetworkConfigBean>(helper, isLoading) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        toastContext.toast("未获取到网络配置信息")
        // Falls back to an empty config on failure so the view can still be built from defaults.
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        activity.initView()
    }

    override fun onSuccess(data: Resp<NetworkConfigBean>?, message: String?) {
        context.log("networkConfigBean = ${data?.data}")
        // Only a non-null config opens the main screen; the inner else branch is never reached,
        // because the outer check already excludes null.
        if (data?.data != null) {
            MyApplication.instance?.networkConfigBean = data.data
            if (data.data != null) {
                activity.startActivity<MainActivity>()
                activity.finish()
            } else {
                activity.initView()
            }
        } else {
            // A null payload stores an empty config and only toasts, without calling initView.
            MyApplication.instance?.networkConfigBean = NetworkConfigBean()
            context.toast("未获取到网络配置信息")
        }
    }

}
