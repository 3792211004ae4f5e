/*
 * Handles the reply to a network configuration request and updates MyApplication's
 * networkConfigBean on both success and failure. Data from a successful reply is stored and passed
 * to next. An error, or a reply without data, stores a new default NetworkConfigBean, shows a
 * short toast and calls errorNext with null. The error path toasts through errorContext, while the
 * success path logs and toasts through context.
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

class NetworkConfigSubscriber58 : RespSubscriber<NetworkConfigBean> {

    private var errorToast = false
    private var helper: RequestHelper? = null
    private var isShowDialog = false
    private var next: (networkConfigBean: NetworkConfigBean?) -> Unit
    private var context: Context
    private var errorNext: (networkConfigBean: NetworkConfigBean?) -> Unit
    private var errorContext: Context

    override fun showToast(): Boolean {
        return errorToast
    }

    constructor(
        errorToast: Boolean,
        requestHelper: RequestHelper?,
        isShowDialog: Boolean,
        helper: RequestHelper?,
        flag: Boolean?,
        context: Context,
        next: (networkConfigBean: NetworkConfigBean?) -> Unit,
        errorContext: Context,
        errorNext: (networkConfigBean: NetworkConfigBean?) -> Unit
    ) : super(helper, flag) {
        this.errorToast = errorToast
        this.helper = requestHelper
        this.isShowDialog = isShowDialog
        this.next = next
        this.context = context
        this.errorContext = errorContext
        this.errorNext = errorNext
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        Toast.makeText(errorContext,"未获取到网络配置信息", Toast.LENGTH_SHORT).show()
        // The default is stored before errorNext runs, so the callback can read it. If getInstance
        // returns null, nothing is stored but errorNext still runs.
        MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
        errorNext(null)
    }

    /**
     * A response with no data calls errorNext with null after the toast.
     */
    override fun onSuccess(resp: Resp<NetworkConfigBean>?, message: String?) {
        log(context,"networkConfigBean = ${resp?.data}")
        // One check covers both a null resp and null data. The log above runs first, so an empty
        // reply is logged as null.
        if (resp?.data!=null){
            MyApplication.getInstance()?.networkConfigBean = resp?.data
            next(resp?.data)
        }else{
            MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(context,"未获取到网络配置信息",Toast.LENGTH_SHORT).show()
            errorNext(null)
        }
    }
}
