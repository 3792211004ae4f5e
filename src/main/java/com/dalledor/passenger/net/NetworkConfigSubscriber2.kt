/*
 * Fetches the network configuration and keeps it on the MyApplication instance. When data is
 * present it is stored and handed to onSuccessCallback. On an error or empty data a default
 * NetworkConfigBean is stored instead, a short toast appears and onErrorCallback gets null. Each
 * path shows its toast with its own context.
 */
package com.dalledor.passenger.net

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp

class NetworkConfigSubscriber2(
    val errorToast: Boolean,
    val helper: RequestHelper,
    val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    isShowLog: Boolean?,
    val successContext: Context,
    private val onSuccessCallback: ((NetworkConfigBean?) -> Unit),
    val errorContext: Context,
    private val onErrorCallback: ((NetworkConfigBean?) -> Unit)
) :
    RespSubscriber<NetworkConfigBean>(requestHelper, isShowLog) {
    override fun showToast() = errorToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)

        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(errorContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        // The default overwrites whatever config was stored before, so an earlier value does not
        // survive a failure; if getInstance returns null nothing is written.
        MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
        onErrorCallback(null)
    }

    /**
     * When data is null, the default is stored, a toast shown and the error callback called with
     * null.
     */
    override fun onSuccess(resp: Resp<NetworkConfigBean>?, extra: String?) {
        // Logging happens before the null check, so an empty response shows up in the log as null.
        log(successContext, "networkConfigBean = " + resp?.data)
        if (resp?.data != null) {
            MyApplication.getInstance()?.networkConfigBean = resp.data
            onSuccessCallback(resp.data)
        } else {
            MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(successContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
            onErrorCallback(null)
        }
    }
}
