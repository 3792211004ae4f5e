/*
 * Login screen that either sends a user with a stored token straight to MainActivity or builds the
 * login UI for phone, WeChat and Alipay sign-in. onCreate checks the token; without one, initView
 * loads the network config and dictionary (then the one-time legal dialog) and wires the click
 * listeners. The WeChat path runs auth, then the sticky WxGetTokenBean event, then getWxToken,
 * getWxInfo and wxLogin. Its three fields keep each step's result, so a later tap resumes from the
 * first missing value. A LoginFinishbean event closes the screen.
 */
package com.dalledor.passenger.ui.login

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.LegalProvisionsAndPrivacyPoliciesDialog
import cn.kt.baselib.utils.GsonUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.event.LoginFinishbean
import com.dalledor.passenger.models.event.WxGetTokenBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.getDict
import com.dalledor.passenger.net.getNetworkConfig
import com.dalledor.passenger.net.response
import com.dalledor.passenger.net.responseData
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.ContinuousClickUtils
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.PhoneEditText
import com.tencent.mmkv.MMKV
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 展示登录
 */
class LoginActivity : BaseActivity() {
    /**
     * WeChat flow state: wx_code is set by getVxToken, wx_unionid by getWxToken and wx_info (raw
     * user-info JSON) by getWxInfo; the WeChat button checks them to skip steps already done.
     */
    var wx_code: String? = null
    var wx_unionid: String? = null
    var wx_info: String? = null//微信授权返回的用户信息

    val continuousClickUtils by lazy {
        ContinuousClickUtils()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        var token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
        // The log masks the token, printing "***" when one exists, so its value never reaches the
        // log.
        log(
            this,
            "token = ${if (token.isEmpty()) "" else "***"}",
            "登录"
        )
        token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
        // A non-empty token counts as logged in and the login UI is never built; when
        // networkConfigBean is still null, MainActivity opens only inside the getNetworkConfig
        // callback.
        if (!token.isNullOrEmpty()) {
            if (MyApplication.instance?.networkConfigBean == null) {
                getNetworkConfig {
                    startActivity<MainActivity>()
                    finish()
                }
            } else {
                startActivity<MainActivity>()
                finish()
            }

        } else {
            //未登录
            initView()
        }
    }

    /**
     * Runs only when no token is stored; it sets the status bar and title, loads data, wires
     * listeners and registers WeChat with PayAndAuthUtils.
     */
    fun initView() {
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        activity_login_titleHint.text = "欢迎使用" + resources.getString(R.string.app_name)
        initEventBus()
        initData()

        initClick()

        //注册微信支付
        PayAndAuthUtils.initWeChatPay(this)
    }


    /**
     * The dictionary is requested only after a network config exists; it is stored in
     * mAppBaseData, where the privacy and agreement links read their URLs, and showLegal runs
     * after it arrives.
     */
    private fun initData() {
        if (MyApplication.instance?.networkConfigBean == null) {
            getNetworkConfig {
                //请求字典数据
                getDict { MyApplication.instance?.mAppBaseData = it; showLegal() }
            }
        } else {
            //请求字典数据
            getDict { MyApplication.instance?.mAppBaseData = it; showLegal() }
        }
    }

    private fun initClick() {
        activity_login_title.onClick {
            //点击事件的处理
            DebugEntryClickHandler(this@LoginActivity)(it!!)
        }
        // Phone text changes and checkbox changes both call isClick, so the next button follows
        // whichever changed last.
        ac_log_phone.setOnPhoneEditTextChangeListener(object :
            PhoneEditText.OnPhoneEditTextChangeListener {
            override fun onTextChange(text: String, focused: Boolean) {
                isClick()
            }

        })
        activcity_log_next.onClick {
            next()
        }
        dialog_invoice_resend_issend.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                isClick()
            }

        })
        activity_login_wx.onClick {
            // Both third-party login buttons require the agreement checkbox; return@onClick leaves
            // only this lambda.
            if (!dialog_invoice_resend_issend.isChecked) {
                Toast.makeText(
                    this@LoginActivity,
                    "请仔细阅读用户协议与隐私政策,并同意后登录", Toast.LENGTH_SHORT
                ).show()
                return@onClick
            }
            if (PayAndAuthUtils.checkSupportWeChat(baseContext)) {
                // No code yet starts authorization; a code with a missing unionid or user info
                // repeats the token exchange with the stored code; only with all three does it
                // call wxLogin directly.
                if (wx_code.isNullOrEmpty()) {
                    PayAndAuthUtils.auth()
                } else {
                    if (!wx_unionid.isNullOrEmpty()) {
                        if (!wx_info.isNullOrEmpty()) {
                            wxLogin(wx_unionid.toString(), "1", wx_info)
                        } else {
                            getWxToken(wx_code.toString())
                        }
                    } else {
                        getWxToken(wx_code.toString())
                    }
                }
            } else {
                // Shown when checkSupportWeChat returns false.
                Toast.makeText(this@LoginActivity, "请先安装最新版本微信", Toast.LENGTH_SHORT).show()
            }

        }

        activity_login_zfb.onClick {
            if (!dialog_invoice_resend_issend.isChecked) {
                Toast.makeText(
                    this@LoginActivity,
                    "请仔细阅读用户协议与隐私政策,并同意后登录", Toast.LENGTH_SHORT
                ).show()
                return@onClick
            }
            getZFB()
        }

        //隐私政策
        activcity_log_yszc.onClick {
            // The URL exists only when the dictionary holds a non-empty link, with city parameters
            // appended, e.g. link + "&cityCode=X&cityAreaCode=Y"; before the dictionary loads it
            // stays empty and the html_hint toast appears.
            val url = MyApplication.instance?.mAppBaseData?.passengerPrivacy?.takeIf { it.isNotEmpty() }?.let {
                it + ("&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody)
            } ?: ""
            if (url.isNotEmpty()) {
                startActivity<WebViewActivity>("url" to url)
            } else {
                Toast.makeText(
                    this@LoginActivity,
                    resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                ).show()
            }
        }

        //用户协议
        activcity_log_yhxy.onClick {
            // Same construction as the privacy link, reading pssengerAgree instead.
            val url = MyApplication.instance?.mAppBaseData?.pssengerAgree?.takeIf { it.isNotEmpty() }?.let {
                it + ("&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody)
            } ?: ""
            if (url.isNotEmpty()) {
                startActivity<WebViewActivity>("url" to url)
            } else {
                Toast.makeText(
                    this@LoginActivity,
                    resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    fun getZFB() {
        // Posts an empty body to the Alipay auth endpoint and hands the response to
        // ZfbAuthSubscriber on the scheduler set by defaultScheduler.
        Api.get().post("passenger/auth/alipayUserLoginAuth", emptyMap())
            //拿到授权参数后调起支付宝授权
            .defaultScheduler().subscribe(ZfbAuthSubscriber(true, this, true, this, true, this, this))
    }

    /**
     * Enabled only when the phone text is 11 characters long and the agreement is checked; with 10
     * characters it is false whatever the checkbox says.
     */
    private fun isClick() {
        activcity_log_next.isEnabled =
            if (ac_log_phone.phoneText.length == 11) {
                dialog_invoice_resend_issend.isChecked
            } else {
                false
            }
    }

    /**
     * 校验手机号并进入验证码页面
     */
    fun next() {
        // Accepts 11 digits starting with 1 whose second digit is 3 to 9: "13812345678" matches,
        // "12812345678" fails on the second digit.
        val pattern: Pattern = "^1[3456789]\\d{9}$"
            .toPattern()
        val matcher: Matcher = pattern.matcher(ac_log_phone.phoneText)
        when {
            else -> {
                if (matcher.matches()) {
                    // The code screen receives the number under the key "phone".
                    startActivity<LoginCodeActivity>("phone" to ac_log_phone.phoneText)
                } else {
                    Toast.makeText(this@LoginActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun showLegal() {
        // The "isAgreement" flag in MMKV makes the dialog appear until the user agrees once; code
        // 0 stores false, calls closeBeforeAc and finishes, and any other code stores true.
        val isAgreement = MMKV.defaultMMKV().decodeBool("isAgreement", false)
        if (!isAgreement) {
            //显示一次协议和政策
            val dialog = LegalProvisionsAndPrivacyPoliciesDialog()
            dialog.setDialogListener { code, _ ->
                when (code) {
                    0 -> {
                        MMKV.defaultMMKV().encode("isAgreement", false)
                        MyApplication.instance?.closeBeforeAc()
                        finish()
                    }
                    else -> {
                        MMKV.defaultMMKV().encode("isAgreement", true)
                    }
                }
            }
            dialog.show(supportFragmentManager, "lpapp")
        }
    }

    /**
     * 获取微信token
     */
    fun getWxToken(code: String) {
        // An empty code returns without any request.
        if (code.isNullOrEmpty()) {
            return
        }
        Api.get().get(
            "https://api.weixin.qq.com/sns/oauth2/access_token",
            mapOf(
                "appid" to Const.WX_APP_ID,
                "secret" to Const.WX_APP_SECRET,
                "code" to code,
                "grant_type" to "authorization_code"
            )
        ).responseData<String>(this) { data ->
            val map = GsonUtils.GsonToMaps(data)
            // The token response is parsed into a map; unionid is kept for wxLogin, and
            // access_token and openid are passed on to fetch the user info.
            wx_unionid = map?.get("unionid")?.toString()
            getWxInfo(map?.get("access_token")?.toString(), map?.get("openid")?.toString())
        }
    }

    /**
     * 获取微信个人信息
     */
    fun getWxInfo(access_token: String?, openid: String?) {
        Api.get().get(
            "https://api.weixin.qq.com/sns/userinfo",
            mapOf(
                "access_token" to access_token.toString(),
                "openid" to openid.toString()
            )
        ).responseData<String>(this) { data ->
            wx_info = data
            wxLogin(wx_unionid.toString(), "1", wx_info)
        }
    }


    /**
     * Sticky, so an event posted before this subscriber registered is still delivered; it runs on
     * the main thread and stores the code for later taps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getVxToken(bean: WxGetTokenBean) {
        if (!bean.code.isNullOrEmpty()) {
            wx_code = bean.code
            getWxToken(bean.code)
        }
    }

    /**
     * 微信开始登录
     * @param wxInfo 微信用户信息 type = 1 才有此项目
     */
    fun wxLogin(openId: String, type: String, wxInfo: String? = null) {
        var nickName = ""
        var avatar = ""
        // Nickname and avatar come from the user-info JSON only for type "1"; any other type sends
        // them as empty strings.
        if (type == "1") {
            val data = GsonUtils.GsonToMaps(wxInfo)
            nickName = data?.get("nickname").toString()//昵称
            avatar = data?.get("headimgurl").toString()//用户头像
        }
        // osType is always "2"; the response goes to WxLoginSubscriber along with wxInfo, or ""
        // when it is null.
        Api.get()
            .post(
                "passenger/auth/mobilePhoneThirdPartyLogin",
                mapOf(
                    "openId" to openId,
                    "thirdPartyType" to type,
                    "osType" to "2",
                    "nickName" to nickName,
                    "avatar" to avatar
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(WxLoginSubscriber(true, false, wxInfo ?: "", this, openId, type, this, false, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the initWeChatPay registration made in initView.
        PayAndAuthUtils.unregisterApp()
    }

    /**
     * Not sticky: only events posted while this activity is registered close it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun setAdvertising(bean: LoginFinishbean) {
        finish()
    }
}
