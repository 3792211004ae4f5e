package com.dalledor.passenger.net

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp

/**
 * Loads network config into MyApplication. Two contexts are held: errorContext is used for the
 * toast on request failure, context for logging and the empty-data toast.
 */
class NetworkConfigSubscriber(val errorToast: Boolean,
                              val helper: RequestHelper,
                              val isShowDialog: Boolean,
                              requestHelper: RequestHelper,
                              flag: Boolean?,
                              val context: Context,
                              val next: (NetworkConfigBean?) -> Unit,
                              val errorContext: Context,
                              val nextError: (NetworkConfigBean?) -> Unit
) : RespSubscriber<NetworkConfigBean>(requestHelper, flag) {

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(errorContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        // A default NetworkConfigBean replaces the stored config so later reads get an object, not
        // null, after a failure.
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        nextError.invoke(null)
    }

    override fun onSuccess(resp: Resp<NetworkConfigBean>?, extra: String?) {
        context.log("networkConfigBean = ${resp?.data}")
        // Only non-null data calls next. When data is empty, a default is stored and a toast
        // shown, but neither next nor nextError runs, so the caller gets no callback.
        if (resp?.data != null) {
            MyApplication.instance?.networkConfigBean = resp?.data
            next.invoke(resp?.data)
        } else {
            MyApplication.instance?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(context, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        }

    }

}
