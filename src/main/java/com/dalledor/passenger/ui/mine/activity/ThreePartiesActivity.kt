/*
 * Shows whether the passenger's WeChat and Alipay accounts are bound and lets them bind or unbind
 * each one. onCreate loads the bind state through initData, which fills the two labels and caches
 * the result in bindInfo. The click handlers read bindInfo to choose between an unbind dialog and
 * starting authorization. The WeChat result arrives as a sticky event in getVxToken, while the
 * Alipay result comes from getZFB's callback. Both lead to register (type 1 WeChat, 2 Alipay),
 * which opens BindPhonCodeActivity, and returning from it reloads the bind state.
 */
package com.dalledor.passenger.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.dialog.ConfirmNoTitleDialog2
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BindInfoBean
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.WxGetTokenBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.net.RespSubscriberData
import com.dalledor.passenger.ui.login.BindPhonCodeActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

/**
 * 三方登录
 *
 */
class ThreePartiesActivity : TitleActivity() {
    /** 绑定页面的请求码 */
    val start_AC_bind_code = 1001
    /**
     * Null until getBindInfo succeeds with data; while null, both click handlers take the bind
     * path, never the unbind dialog.
     */
    var bindInfo: BindInfoBean? = null
    /**
     * Holds the last non-empty authorization code received from a WeChat event.
     */
    var wx_code:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_threeparties)
        initEventBus()
        initView()
        initClick()
        initData()
        // Paired with PayAndAuthUtils.unregisterApp in onDestroy.
        PayAndAuthUtils.initWeChatPay(this)
    }




    /**
     * Called from onCreate and again after the bind page returns; each success replaces bindInfo
     * with the server's latest state.
     */
    private fun initData(){
        Api.get().post("passenger/auth/getBindInfo", mapOf())
                .defaultScheduler()
                .subscribe(object :RespSubscriber<BindInfoBean>(this,true){
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                    override fun onSuccess(t: Resp<BindInfoBean>?, msg: String?) {
                        bindInfo = t?.data
                        // A bound account shows "解绑" (unbind); an unbound account or a null
                        // response shows "未绑定" (not bound).
                        findViewById<TextDrabaleView>(R.id.ac_three_zfbtv).setText(if(bindInfo != null && bindInfo!!.alipayState ) "解绑" else "未绑定")
                        findViewById<TextDrabaleView>(R.id.ac_three_wxtv).setText(if(bindInfo != null && bindInfo!!.wechatState) "解绑" else "未绑定")
                    }
                })
    }


    private fun initClick() {
        // Bound leads to the type 1 confirmation; otherwise WeChat authorization starts, and its
        // result comes back through getVxToken rather than here.
        this.findViewById<View>(R.id.ac_three_wxbg).onClick {
            if(bindInfo != null && bindInfo!!.wechatState) showUnBindDialog(1)
            else PayAndAuthUtils.auth()

        }

        // Same choice for Alipay, using type 2 and getZFB.
        this.findViewById<View>(R.id.ac_three_zfbbg).onClick {
            if(bindInfo != null && bindInfo!!.alipayState) showUnBindDialog(2)
            else getZFB()
        }

    }

    /**
     * Fetches an auth string from the backend and hands it to zfbAuth; a null string ends the flow
     * without any message.
     */
    fun getZFB() {
        Api.get().post("passenger/auth/alipayUserLoginAuth", mapOf())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        Toast.makeText(this@ThreePartiesActivity, "获取支付宝信息出错", Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(t: Resp<String>?, msg: String?) {
                        val orderInfo = t?.data
                        if (orderInfo != null) {
                            PayAndAuthUtils.zfbAuth(act as Activity, orderInfo) {
                                // A non-empty result becomes the openId for register with type 2;
                                // null or empty shows "no Alipay data obtained".
                                if (it != null && it.isNotEmpty()) {
                                    register(2, it)
                                } else {
                                    Toast.makeText(this@ThreePartiesActivity, "未获取到支付宝数据", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Being sticky, a token event posted before this activity subscribed is still delivered once
     * it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getVxToken( bean: WxGetTokenBean) {//微信登录
        // Events with a null or empty code are ignored.
        if (!bean.code.isNullOrEmpty()) {
            wx_code = bean.code
            // Exchanges the code with WeChat's OAuth endpoint using the authorization_code grant;
            // the reply is read as an untyped map.
            Api.get().get("https://api.weixin.qq.com/sns/oauth2/access_token", mapOf(
                    "appid" to Const.WX_APP_ID
                    , "secret" to Const.WX_APP_SECRET
                    , "code" to bean.code
                    , "grant_type" to "authorization_code"))
                    .defaultScheduler()
                    .subscribe(object : RespSubscriberData<Any>(this, true) {
                        override fun showToast(): Boolean = true
                        override fun onSuccess(t: Any?, msg: String?) {
                            val map = t as Map<String, Any>?
                            map?.get("access_token")
                            // The unionid, not an openid, is sent to register as openId with type
                            // 1; if the reply has no unionid, nothing further happens.
                            map?.get("unionid")?.toString()?.let { register(1, it) }
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }
                    })

        }
    }


  private  fun initView(){
      tv_title.text = "第三方登录"
    }

   fun showUnBindDialog( type:Int){

        // Type 1 asks about WeChat; any other value asks about Alipay.
        val content = if (type == 1) "确定解绑微信吗？" else "确定解绑支付宝吗？"
        ConfirmNoTitleDialog2().apply {
            withArguments(
                    "msg" to content,
                    "right" to "确认解绑",
                    "left" to "暂不解绑"
            )
            // Only a listener code of 1 calls unBind; other codes do nothing.
            setDialogListener { code, _ ->
                if (code == 1) unBind(type)
            }
        }.show(supportFragmentManager, "cd")

    }

 /**
  * code is sent as accountType. Inside onError the parameter of the same name hides it, but
  * onSuccess still sees this value.
  */
 fun unBind(code: Int) {
        Api.get().post("passenger/auth/thirdPartyUnbind", mapOf<String, String>(
                "accountType" to code.toString()
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<String>?, msg: String?) {
                        // Updates the label and the cached flag in place instead of reloading, so
                        // the next click takes the bind path; values other than 1 or 2 change
                        // nothing.
                        when (code) {
                            1 -> {
                                findViewById<TextDrabaleView>(R.id.ac_three_wxtv).setText("未绑定")
                                bindInfo?.wechatState =false
                            }
                            2 ->{ findViewById<TextDrabaleView>(R.id.ac_three_zfbtv).setText("未绑定")
                                bindInfo?.alipayState =false
                            }
                        }
                    }
                })

    }

  fun register(type: Int, openId: String){ //type 1微信，2支付宝
        // An empty string is sent when no phone is stored.
        val phone = MMKV.defaultMMKV().getString(Const.phone, "") ?: ""
        Api.get().post("passenger/auth/mobilePhoneBindThirdPartyLoginValidata", mapOf(
                "areaNo" to "86"
                , "phone" to phone
                , "codeType" to "1"
                , "thirdPartyType" to type.toString()
                , "openId" to openId
                , "isSendSms" to "0"
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                    // Server toasts are suppressed, so failure feedback is only the "绑定失败" (bind
                    // failed) toast below.
                    override fun showToast(): Boolean = false
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        Toast.makeText(this@ThreePartiesActivity, "绑定失败", Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(bean: Resp<LoginBean>?, msg: String?) {
                        // Request code 1001 lets onActivityResult recognise this page's return;
                        // the phone is re-read from MMKV and the type is passed as a string.
                        startActivityForResult<BindPhonCodeActivity>(start_AC_bind_code,
                                "phone" to (MMKV.defaultMMKV().getString(Const.phone, "")?:"")
                                , "openId" to openId
                                , "type" to type.toString()
                                , "isLong" to false)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        PayAndAuthUtils.unregisterApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancel, triggers a reload, so the labels follow whatever
        // the bind page did on the server.
        if(requestCode == start_AC_bind_code) {
            initData()
        }

    }
}
