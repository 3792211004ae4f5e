/*
 * Starts payments and logins through the WeChat, Alipay and UnionPay SDKs, and sends the results
 * of Alipay and unified-plugin payments to registered PayListener objects. One shared IWXAPI
 * handle is kept in iwxapi. initWeChatPay creates it, and it must exist before checkSupportWeChat,
 * weChatPay or auth do anything; unregisterApp clears it again. aliPay and zfbAuth run the Alipay
 * SDK calls inside a Flowable after ioScheduler() and handle the result map in an HttpSubscriber,
 * so both need a BaseActivity context. The WeChat and UPPay methods only send the request and
 * notify no listener.
 */
package com.dalledor.passenger.utils.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log

import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.PayResult
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.UnionPayResultBean
import com.dalledor.passenger.net.HttpSubscriber
import com.dalledor.passenger.utils.Const
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx

import io.reactivex.Flowable

import org.json.JSONException
import org.json.JSONObject

/**
 *  description：支付与授权工具类
 */
object PayAndAuthUtils {

    /**
     * Shared WeChat handle; it is null until initWeChatPay runs and becomes null again after
     * unregisterApp.
     */
    var iwxapi: IWXAPI? = null

    /**
     * Each call creates and registers a new handle and overwrites any earlier one without
     * unregistering it; appId defaults to Const.WX_APP_ID.
     */
    fun initWeChatPay(context: Context, appId: String = Const.WX_APP_ID): IWXAPI {
        iwxapi = WXAPIFactory.createWXAPI(context, appId)
        iwxapi!!.registerApp(appId)
        return iwxapi!!
    }

    /**
     * Unregisters and detaches the handle, then nulls it, so weChatPay and checkSupportWeChat do
     * nothing until initWeChatPay runs again; a second call has no effect.
     */
    fun unregisterApp() {
        if (iwxapi != null) {
            iwxapi!!.unregisterApp()
            iwxapi!!.detach()
            iwxapi = null
        }
    }

    /**
     * 检查已安装的微信是否支持所需的接口版本。
     */
    fun checkSupportWeChat(context: Context): Boolean {
        // Without init, the method prints the stack trace of an exception it throws and catches
        // itself, then reports false instead of crashing.
        if (iwxapi == null) {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        // 微信客户端所需的最低 API 版本
        return iwxapi!!.wxAppSupportAPI >= 570425345
    }

    /**
     * 微信支付
     */
    fun weChatPay(payInfo: PayResultBean) {
        // Same guard as checkSupportWeChat: without init it prints a stack trace and returns
        // without sending anything.
        if (iwxapi == null) {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Every field is copied unchanged from the PayResultBean, and the signature is not
        // computed here, so the bean must arrive already signed.
        val req = PayReq()
        req.appId = payInfo.appid
        req.partnerId = payInfo.partnerid
        req.prepayId = payInfo.prepayid
        req.nonceStr = payInfo.noncestr
        req.timeStamp = payInfo.timestamp
        req.packageValue = payInfo.packageStr
        req.sign = payInfo.sign
        // Only sends the request; nothing in this method notifies payListeners.
        iwxapi!!.sendReq(req)
    }


    /**
     * 微信登录
     */
    fun auth() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        // If iwxapi is null, the ?. call drops the login request without any error.
        iwxapi?.sendReq(req)
    }


    /**
     * Entries may be null and are skipped when notified. Adding the same listener twice makes it
     * fire twice, and remove takes out only the first match.
     */
    val payListeners = ArrayList<PayListener?>()
    fun addPayListener(listener: PayListener?) {
        payListeners.add(listener)
    }

    fun removePayListener(listener: PayListener?) {
        payListeners.remove(listener)
    }

    fun UnionPayWeChatPay(context: Context, orderId: String) {
        // Uses its own newly created handle instead of iwxapi, so it does not depend on
        // initWeChatPay.
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, Const.WX_APP_ID)
        val req = WXLaunchMiniProgram.Req()
        req.userName = Const.WX_XCX_ID // 填小程序原始id
        //拼接字符串-现在所需要的路径跟参数就行
        req.path = "pageTrip/pages/appPay?orderId=" + orderId // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = Const.WX_APP_PAY_TYPE // 可选打开 开发版，体验版和正式版
        api.sendReq(req)
    }

    fun UnionPayAliPay(context: Context, payInfo: String) {
        val request = UnifyPayRequest()
        request.payChannel = "02" //调用支付宝支付
        request.payData = payInfo
        val instance = UnifyPayPlugin.getInstance(context)
        // The listener is set before sendPayRequest, so the result callback is in place when the
        // plugin answers.
        instance.setListener { resultCode, resultInfo ->
            log(this, "resultCode = $resultCode  resultInfo = $resultInfo", "UnionPayAliPay")
            if (resultCode == "0000") {
                // Iterating over a copy lets a listener remove itself during the callback without
                // a ConcurrentModificationException.
                ArrayList(payListeners).forEach {
                    it?.onPaySuccess()
                }
            } else {
                // On any code other than "0000", resultInfo is parsed as JSON; a null bean from
                // empty input yields an empty message.
                val type = object : TypeToken<UnionPayResultBean>() {}.type
                val bean = Gson().fromJson<UnionPayResultBean>(resultInfo, type)
                val toast = Toast.makeText(context, "支付失败:${bean?.resultMsg ?: ""}", Toast.LENGTH_SHORT)
                toast.show()
                ArrayList(payListeners).forEach {
                    it?.onNoPay(bean?.resultMsg ?: "")
                }
            }
        }
        instance.sendPayRequest(request)
    }

    fun payAliPayMiniPro(context: Context, appPayRequest: String) {
        val request = UnifyPayRequest()
        // Same flow as UnionPayAliPay, but with channel "04"; the failure branch parses resultInfo
        // the same way and notifies the same listeners.
        request.payChannel = "04"; //调用支付宝小程序支付
        request.payData = appPayRequest //生产环境请做好与后台通讯的签名处理
        UnifyPayPlugin.getInstance(context).setListener { resultCode, resultInfo ->
            log(this, "resultCode = $resultCode  resultInfo = $resultInfo", "UnionPayAliPay")
            if (resultCode == "0000") {
                ArrayList(payListeners).forEach {
                    it?.onPaySuccess()
                }
            } else {
                val type = object : TypeToken<UnionPayResultBean>() {}.type
                val bean = Gson().fromJson<UnionPayResultBean>(resultInfo, type)
                val toast = Toast.makeText(context, "支付失败:${bean?.resultMsg ?: ""}", Toast.LENGTH_SHORT)
                toast.show()
                ArrayList(payListeners).forEach {
                    it?.onNoPay(bean?.resultMsg ?: "")
                }
            }

        }
        UnifyPayPlugin.getInstance(context).sendPayRequest(request)

    }

    //支付宝支付
    fun aliPay(context: Context, payInfo: String) {
        // Other contexts return silently; the smart cast to BaseActivity lets context be passed to
        // both PayTask and HttpSubscriber.
        if (context !is BaseActivity) {
            return
        }
        Flowable.just(payInfo)
                .ioScheduler()
                .flatMap {
                    // payV2 blocks until the Alipay flow ends, so it runs after ioScheduler(); the
                    // true argument asks the SDK to show its loading UI.
                    Flowable.just(PayTask(context).payV2(payInfo, true))
                }.defaultScheduler()
                .subscribe(object : HttpSubscriber<Map<String, String>>(context) {
                    override fun onNext(t: Map<String, String>) {
                        val payResult = PayResult(t)
                        val resultStatus = payResult.resultStatus

                        // "9000" shows a success toast and calls onPaySuccess. "8000" and "6001"
                        // show a toast and pass their own message to onNoPay. Any other status,
                        // including null, falls through to the generic failure message.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            val toast = Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
                            toast.show()
                            ArrayList(payListeners).forEach {
                                it?.onPaySuccess()
                            }
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                val toast = Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
                                toast.show()
                                ArrayList(payListeners).forEach {
                                    it?.onNoPay("支付结果确认中")
                                }
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                val toast = Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT)
                                toast.show()
                                ArrayList(payListeners).forEach {
                                    it?.onNoPay("支付取消")
                                }

                            } else {
                                val toast = Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                                toast.show()
                                ArrayList(payListeners).forEach {
                                    it?.onNoPay("支付失败")
                                }
                            }
                        }
                    }

                })

    }


    fun UnionPayUPPay(context: Context, appPayRequest: String) {
        // tn keeps this initial value if appPayRequest is not JSON or has no "tn" key, and
        // startPay is still called with it.
        var tn = "空"
        try {
            val `object` = JSONObject(appPayRequest)
            // For example, {"tn":"123"} gives tn "123".
            tn = `object`.getString("tn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UPPayAssistEx.startPay(context, null, null, tn, "00")
    }

    fun zfbAuth(context: Activity, authInfo: String, next: (String) -> Unit) {
        if (context !is BaseActivity) {
            return
        }

        // The empty string is ignored; it only starts the chain so that authV2 runs after
        // ioScheduler().
        Flowable.just("")
                .ioScheduler()
                .flatMap {
                    Flowable.just(AuthTask(context).authV2(authInfo, true))
                }.defaultScheduler()
                .subscribe(object : HttpSubscriber<Map<String, String>>(context) {
                    override fun onNext(t: Map<String, String>) {
                        val authResult = PayResult(t)
                        val resultInfo = authResult.result
                        val resultStatus = authResult.resultStatus

                        // A null or empty result calls next exactly once, with "".
                        if (resultInfo.isNullOrEmpty()) {
                            next("")
                        } else {
                            // For the result "success=true&user_id=42&auth_code=x", only the
                            // middle segment matches and next receives "42". next fires once for
                            // each segment containing "user_id" and never when no segment does.
                            resultInfo.split("&").forEach {
                                if (it.contains("user_id")) {
                                    next(getValue("user_id=", it))
                                }
                            }
                        }
                    }
                })

    }

    /**
     * 获取value
     *
     * @param header 键名前缀
     * @param data   数据
     * @return value
     */
    private fun getValue(header: String, data: String): String {
        // Drops the first header.length characters, assuming data starts with header: ("user_id=",
        // "user_id=42") gives "42". If data is shorter than header, substring throws
        // StringIndexOutOfBoundsException.
        return data.substring(header.length, data.length)
    }


}
