/*
 * Receives the network-configuration result and updates networkConfigBean on
 * MyApplication.instance. A non-null payload is kept and emqConnect(application) is called. A
 * failed request or null data installs an empty NetworkConfigBean and shows a toast.
 */
package com.dalledor.passenger.application

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

/**
 * http请求订阅者
 */
class NetworkConfigSubscriberB(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    helper1: RequestHelper,
    b: Boolean?,
    private val networkContext: Context,
    private val errorContext: Context,
    private val application: MyApplication
) : RespSubscriber<NetworkConfigBean>(helper1, b) {

    /**
     * Returns the errorToast argument unchanged; helper1 and b configure the RespSubscriber base.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * The failure path keeps connecting: base handling, log, toast on errorContext, empty config,
     * then emqConnect.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(errorContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        emqConnect(application)
    }

    override fun onSuccess(value: Resp<NetworkConfigBean>?, code: String?) {
        networkContext.log("networkConfigBean = ${value?.data}")
        // A null Resp is treated like null data; only present data is stored and followed by
        // emqConnect.
        if (value?.data != null) {
            MyApplication.instance?.networkConfigBean = value?.data ?: null
            value?.data
            emqConnect(application)
        } else {
            // Null data installs an empty config and toasts on networkContext, but emqConnect is
            // not called.
            MyApplication.instance?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(networkContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        }
    }
}
