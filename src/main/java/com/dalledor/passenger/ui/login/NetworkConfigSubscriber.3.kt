/*
 * Handles the app config response that LoginCodeActivity.getNetwork requests, storing it in the
 * application-wide networkConfigBean and then running the deferred callback. On error it logs,
 * shows a toast, stores an empty NetworkConfigBean and still calls next, so login goes ahead with
 * defaults. On a success without data it stores the empty bean and shows the toast but does not
 * call next.
 */
package com.dalledor.passenger.ui.login

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class NetworkConfigSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    isShowDialog: Boolean, baseHelper: RequestHelper, flag: Boolean, private val activity: Context,
    private val next: () -> Unit
) : RespSubscriber<NetworkConfigBean>(baseHelper, flag) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(activity, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        // Storing an empty bean makes later getNetwork calls find a non-null config and skip the
        // request.
        MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
        next.invoke()
    }

    override fun onSuccess(resp: Resp<NetworkConfigBean>?, msg: String?) {
        activity.log("networkConfigBean = ${resp?.data}")
        resp?.data?.let {
            MyApplication.getInstance()?.networkConfigBean = it
            next.invoke()
        } ?: let {
            MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(activity, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        }
    }

}
