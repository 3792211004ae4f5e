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
 * Both failure paths store an empty NetworkConfigBean in MyApplication, so later readers find a
 * non-null config. logContext and toastContext may differ, and each path uses its own one for the
 * toast.
 */
class NetworkConfigSubscriber(
        private val errorToast: Boolean,
        private val helper: RequestHelper,
        private val isShowDialog: Boolean,
        mHelper: RequestHelper,
        isShow: Boolean?,
        private val logContext: Context?,
        private val next: ((NetworkConfigBean?) -> Unit),
        private val toastContext: Context?,
        private val nextOnError: ((NetworkConfigBean?) -> Unit)
) : RespSubscriber<NetworkConfigBean?>(mHelper, isShow) {

    override fun showToast(): Boolean {
        return errorToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        // The toast uses toastContext, while the empty-data path below uses logContext. Both must
        // be a valid Context when that path runs, or makeText fails.
        val toast = Toast.makeText(toastContext, "未获取到网络配置信息", Toast.LENGTH_SHORT);
        toast.show()
        val myApplication = MyApplication.instance
        // If MyApplication.instance is null, nothing is stored, but nextOnError still runs.
        myApplication?.networkConfigBean = NetworkConfigBean()
        nextOnError.invoke(null)
    }

    override fun onSuccess(t: Resp<NetworkConfigBean?>?, msg: String?) {
        logContext?.log("networkConfigBean = ${t?.data}")
        if (t?.data != null) {
            val myApplication = MyApplication.instance;
            myApplication?.networkConfigBean = t.data
            // next runs only with non-null data. Empty data falls through to the else branch,
            // which calls neither next nor nextOnError.
            next?.invoke(t.data)
        } else {
            val myApplication = MyApplication.instance;
            myApplication?.networkConfigBean = NetworkConfigBean()
            val toast = Toast.makeText(logContext, "未获取到网络配置信息", Toast.LENGTH_SHORT);
            toast.show()
        }
    }
}
