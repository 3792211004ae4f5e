/*
 * Subscribers for the network configuration response. Each stores the result in MyApplication's
 * networkConfigBean and falls back to an empty NetworkConfigBean when the request fails or returns
 * no data. NetworkConfigSubscriber then chains a passenger/auth/dict request that stores
 * AppBasicData and calls LoginActivity.showLegal. NetworkConfigMainSubscriber either opens
 * MainActivity or builds the login view through initView. NetworkConfigNextSubscriber runs a
 * caller-supplied callback. Each one answers showToast with its errorToast argument and logs
 * errors under the tag utils after the base onError.
 */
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
import com.dalledor.passenger.ui.main.MainActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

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
     * On failure, the toast goes through toastContext and an empty config is stored. The dict
     * request is still sent, so showLegal can run even without network config.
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
        // The inline subscriber repeats DictSubscriber's success path, but its showToast is fixed
        // to true. It passes activity where the other subscribers pass a RequestHelper, with the
        // flag true.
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
     * Only a non-null payload triggers the dict request. The null branch stores an empty config
     * and toasts through configContext but sends no dict request, so showLegal is not called on
     * that path.
     */
    override fun onSuccess(t: Resp<NetworkConfigBean>?, extra: String?) {
        log(configContext, "networkConfigBean = ${t?.data}")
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
            Toast.makeText(
                configContext,
                "未获取到网络配置信息",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/**
 * Chooses the next screen from the config response. A success with data goes to MainActivity.
 * Every other outcome stores an empty config, toasts and builds the login view through initView.
 */
class NetworkConfigMainSubscriber(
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
        // The error path toasts through toastContext, while the null-data success path below
        // toasts through context.
        toastContext.toast("未获取到网络配置信息")
        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
        activity.initView()
    }

    override fun onSuccess(data: Resp<NetworkConfigBean>?, message: String?) {
        context.log("networkConfigBean = ${data?.data}")
        if (data?.data != null) {
            MyApplication.instance?.networkConfigBean = data.data
            if (data.data != null) {
                // Anko's startActivity opens MainActivity, and finish closes LoginActivity so Back
                // does not return to it.
                activity.startActivity<MainActivity>()
                activity.finish()
            } else {
                activity.initView()
            }
        } else {
            // A null payload stores an empty config, toasts and builds the view from defaults.
            MyApplication.instance?.networkConfigBean = NetworkConfigBean()
            context.toast("未获取到网络配置信息")
            activity.initView()
        }
    }

}

/**
 * Handles the app config response that LoginCodeActivity.getNetwork requests, storing it in the
 * application-wide networkConfigBean and then running the deferred callback. On error it logs,
 * shows a toast, stores an empty NetworkConfigBean and still calls next, so login goes ahead with
 * defaults. On a success without data it stores the empty bean, shows the toast and also calls
 * next.
 */
class NetworkConfigNextSubscriber(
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
        // The payload is logged before the null check, so a missing payload is logged as null.
        activity.log("networkConfigBean = ${resp?.data}")
        // The elvis branch runs only when resp or its data is null. On the non-null path, let
        // returns the Unit from next.invoke(), which is not null, so the fallback branch does not
        // also run and next is called once.
        resp?.data?.let {
            MyApplication.getInstance()?.networkConfigBean = it
            next.invoke()
        } ?: let {
            MyApplication.getInstance()?.networkConfigBean = NetworkConfigBean()
            Toast.makeText(activity, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
            next.invoke()
        }
    }

}
