/*
 * Receives WeChat SDK callbacks when the app is reopened after a login authorization or a mini
 * program launch. onCreate creates the API with the app id and passes the launching intent to
 * handleIntent, which calls back into onResp. onResp logs a localized result text, then posts the
 * authorization code or the mini program's extra message on EventBus for other screens and closes
 * the activity.
 */
package com.dalledor.passenger.wxapi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import cn.kt.baselib.utils.log

import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.WxGetTokenBean
import com.dalledor.passenger.models.event.WxPayResultBean
import com.dalledor.passenger.utils.Const
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api : IWXAPI? = null
    private var handler : MyHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID)

        handler = MyHandler(this)

        try {
            val intent = intent
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class MyHandler(wxEntryActivity: WXEntryActivity) : Handler() {

        /**
         * The activity is held weakly so a pending message does not keep a finished activity in
         * memory.
         */
        private val wxEntryActivityWeakReference : WeakReference<WXEntryActivity> = WeakReference(wxEntryActivity)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val data = msg.data
                    try {
                        // Any field below that is absent makes getString throw JSONException,
                        // which is caught and logged.
                        val jsonObject = JSONObject(data.getString("result")!!)
                        log(this,"json == $jsonObject")
                        jsonObject.getString("openid") //openid，微信用户的唯一标识
                        jsonObject.getString("access_token")      //使用于接口调用凭证
                        jsonObject.getString("refresh_token")    //刷新access_token
                        jsonObject.getString("scope")        //授权作用域
                    } catch (e: JSONException) {
                        e.message?.let { Log.e("WXEntryActivity", it) }
                    }

                }
            }
        }
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {

        Log.e("onResp", "$resp")
        // The error code is mapped to a message resource only for the log line; a null resp falls
        // through to errcode_unknown.
        val result = when(resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> R.string.errcode_success
            BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.errcode_cancel
            BaseResp.ErrCode.ERR_AUTH_DENIED -> R.string.errcode_deny
            BaseResp.ErrCode.ERR_UNSUPPORT -> R.string.errcode_unsupported
            else -> R.string.errcode_unknown
        }
        log(this, "onResp" + getString(result) + ", type=" + resp?.type)

        // Type 1 is an authorization reply and 19 a mini program launch reply; any other type, or
        // a null resp, leaves the activity open.
        when(resp?.type) {
            //登录授权
            1 -> {
                resp as SendAuth.Resp
                val code = resp.code
                // Subscribers receive the authorization code inside WxGetTokenBean, and the
                // activity then closes.
                EventBus.getDefault().post(WxGetTokenBean(code ?: ""))
                finish()
            }
            //小程序
            19 -> {
                resp as WXLaunchMiniProgram.Resp
                //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
                val extraData = resp.extMsg
                log(this,"小程序返回 extraData = $extraData ")
                // The mini program's extMsg reaches subscribers as a WxPayResultBean.
                EventBus.getDefault().post(WxPayResultBean(extraData))
                finish()
            }

        }
    }
}
