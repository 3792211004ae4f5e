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
 * Two contexts: configContext serves success logging and its toast, errorContext serves the error
 * toast.
 */
class NetworkConfigSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        isShowDialog: Boolean,
        private val configContext: Context
        ,
        private val next: (NetworkConfigBean?) -> Unit
        ,
        private val errorContext: Context
        ,

        private val nextError: (NetworkConfigBean?) -> Unit
) : RespSubscriber<NetworkConfigBean>(helper, isShowDialog) {

    /**
     * Loads network config into MyApplication. Two contexts are held: errorContext is used for the
     * toast on request failure, context for logging and the empty-data toast. requestHelper and
     * flag go to RespSubscriber; helper is not read, and isShowDialog only stands in for a null
     * flag.
     */
    constructor(errorToast: Boolean,
                helper: RequestHelper,
                isShowDialog: Boolean,
                requestHelper: RequestHelper,
                flag: Boolean?,
                context: Context,
                next: (NetworkConfigBean?) -> Unit,
                errorContext: Context,
                nextError: (NetworkConfigBean?) -> Unit
    ) : this(errorToast, requestHelper, flag ?: isShowDialog, context, next, errorContext, nextError)

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        val toast = Toast.makeText(errorContext, "未获取到网络配置信息", Toast.LENGTH_SHORT)
        toast.show()
        // On error a default NetworkConfigBean replaces the shared config, so later readers never
        // find it null from here.
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        nextError(null)
    }

    override fun onSuccess(t: Resp<NetworkConfigBean>?, httoInfo: String?) {
        configContext.log("networkConfigBean = ${t?.data}")
        // Non-null data is stored and passed on; the return skips the fallback below.
        t?.data?.let {
            MyApplication.instance?.networkConfigBean = it
            next(it)
            return@onSuccess
        }
        // Null data resets the shared config to a default, shows a toast and calls nextError.
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        val toast = Toast.makeText(configContext, "未获取到网络配置信息", Toast.LENGTH_SHORT)
        toast.show()
        nextError(null)
    }
}
