/*
 * Loads the network configuration and stores it on MyApplication.instance; success hands the bean
 * to nextSuccess, while an error or a reply without data stores a default NetworkConfigBean, shows
 * a short toast and calls nextError with null.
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

class HttpNetKt50(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean
    , helper1: RequestHelper,
    b: Boolean?, private val context: Context, private val nextSuccess: (@ParameterName(
        name = "it"
    ) NetworkConfigBean?
    ) -> Unit,
    private val errorContext: Context, private val nextError: (@ParameterName(
        name = "it"
    ) NetworkConfigBean?
    ) -> Unit
) : RespSubscriber<NetworkConfigBean>(helper1, b
) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The error path shows its toast with errorContext, not context.
        val toast = Toast.makeText(errorContext, "未获取到网络配置信息", Toast.LENGTH_SHORT)
        toast.show()
        // A fresh default bean replaces whatever was stored, so the field holds a non-null bean
        // afterwards whenever instance exists.
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()

        nextError.invoke(null)
    }

    override fun onSuccess(it: Resp<NetworkConfigBean>?, msg: String?) {
        log(context, "networkConfigBean = ${it?.data}")

            // Example: present data is stored and passed on; a null response or null data takes
            // the fallback, the same as an error except that the toast uses context.
            if (it?.data != null) {
                MyApplication.instance?.networkConfigBean = it.data
                nextSuccess.invoke(it.data)
            } else {
                MyApplication.instance?.networkConfigBean = NetworkConfigBean()
                val toast = Toast.makeText(context, "未获取到网络配置信息", Toast.LENGTH_SHORT)
                toast.show()
                nextError.invoke(null)
            }

    }
}
