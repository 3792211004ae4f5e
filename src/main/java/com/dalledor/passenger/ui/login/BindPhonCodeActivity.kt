/*
 * Handles the SMS-code step of binding a phone number to a third-party account. The code is read
 * from the input box and posted to the registration endpoint, together with the phone, openId,
 * type and profile fields taken from the launching intent. After a successful registration, isLong
 * decides what happens next: either log in at once, or return RESULT_OK to the caller. The
 * countdown on the resend label starts when the screen opens and restarts after each successful
 * resend. Login stores every LoginBean field in the default MMKV instance, closes earlier
 * activities through MyApplication and opens MainActivity.
 */
package com.dalledor.passenger.ui.login

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.GsonUtils
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.countDownTimer
import com.dalledor.passenger.utils.toRequestBody
import com.songsenior.verifyedittext.VerifyEditText
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_bindphone_code.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BindPhonCodeActivity : BaseActivity() {

    /**
     * A missing extra gives null, and toString() on null yields the text "null", so phone is never
     * null or empty for an absent extra.
     */
    val phone by lazy { intent.getStringExtra("phone").toString() }
    val openId by lazy {
        intent.getStringExtra("openId") ?: ""
    }
    /**
     * Sent as thirdPartyType to both the register and login endpoints, so both calls always use
     * the same value; it defaults to "1".
     */
    val type by lazy {
        intent.getStringExtra("type") ?: "1"
    }
    /**
     * Defaults to true, which chains wxLogin after registration; false hands RESULT_OK back to the
     * launching screen instead.
     */
    val isLong by lazy {//是否是去登录
        intent.getBooleanExtra("isLong", true)
    }
    /**
     * Parsed from a JSON string extra. next() reads nickname and headimgurl with toString(), so a
     * missing key is sent as the text "null".
     */
    val wxInfo: Map<String, Any?> by lazy {
        GsonUtils.GsonToMaps(intent.getStringExtra("wxInfo"))
    }
    /**
     * Lazy, so it first touches the synthetic view in initData, which runs after setContentView;
     * an earlier access would find no layout.
     */
    val mCountDownTimer by lazy {
        activity_bindcode_codehint.countDownTimer(str = "s后重新获取")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindphone_code)
        initData()
        initClick()
        initView()
    }

    override fun onDestroy() {
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    private fun initClick() {
        activity_bindcode_codehint.onClick {
            sendSms()
        }
        // Fires when the code input reports completion; empty content is ignored, so next() only
        // runs with a non-empty code.
        activity_bindcode_code.addInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun complete(content: String?) {
                if (!content.isNullOrEmpty()) {
                    next()
                }
            }
        })
    }


    fun next() {
        val nick = wxInfo["nickname"].toString()
        val headimgurl = wxInfo["headimgurl"].toString()
        // areaNo goes out as the string "86" and osType as 2; sendSms sends areaNo as the number
        // 86.
        Api.get().post("passenger/auth/mobilePhoneThirdPartyRegister", mapOf<String, Any>(
                "openId" to openId,
                "phone" to phone,
                "areaNo" to "86",
                "thirdPartyType" to type,
                "osType" to 2,
                "authCode" to activity_bindcode_code.content,
                "nickName" to nick,
                "avatar" to headimgurl
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    // The response body is not read here; in both branches the data comes from the
                    // login call instead.
                    override fun onSuccess(t: Resp<LoginBean>?, flag: String?) {
                        if (isLong) {
                            //此处无需返回，立即进行登录即可
                            wxLogin(openId)
                        } else {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
    }

    /**
     * Takes openId as a parameter, although the only call site passes the intent's openId; only
     * openId, type and osType identify the user here.
     */
    fun wxLogin(openId: String) {
        Api.get().post("passenger/auth/mobilePhoneThirdPartyLogin", mapOf<String, Any>(
                "openId" to openId,
                "thirdPartyType" to type,
                "osType" to 2
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                    override fun showToast(): Boolean {
                        return false
                    }

                    override fun onSuccess(t: Resp<LoginBean>?, flag: String?) {
                        // If the response has no data, nothing is stored and the screen stays
                        // open.
                        t?.data?.let {
                            MMKV.defaultMMKV().encode(Const.id, it.id)
                            MMKV.defaultMMKV().encode(Const.showId, it.showId)
                            MMKV.defaultMMKV().encode(Const.phone, it.phone)
                            MMKV.defaultMMKV().encode(Const.nickName, it.nickName)
                            MMKV.defaultMMKV().encode(Const.avatar, it.avatar)
                            MMKV.defaultMMKV().encode(Const.gender, it.gender)
                            MMKV.defaultMMKV().encode(Const.birthday, it.birthday)
                            MMKV.defaultMMKV().encode(Const.realName, it.realName)
                            MMKV.defaultMMKV().encode(Const.idCard, it.idCard)
                            MMKV.defaultMMKV().encode(Const.isLock, it.isLock)
                            MMKV.defaultMMKV().encode(Const.easemobId, it.easemobId)
                            MMKV.defaultMMKV().encode(Const.createTime, it.createTime)
                            MMKV.defaultMMKV().encode(Const.easemobPwd, it.easemobPwd)
                            MMKV.defaultMMKV().encode(Const.areaNo, it.areaNo)
                            MMKV.defaultMMKV().encode(Const.token, it.token)
                            MMKV.defaultMMKV().encode(Const.balance, it.balance)
                            // isAuthentication is the one field encoded as a string, so any reader
                            // must decode it as a string.
                            MMKV.defaultMMKV().encode(Const.isAuthentication, it.isAuthentication.toString())
                            // Earlier activities are closed before MainActivity starts, so the new
                            // screen is left with the login flow gone.
                            MyApplication.instance?.closeBeforeAc()
                            startActivity<MainActivity>()
                            finish()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
    }

    private fun initData() {
        // The countdown starts as soon as the screen opens, before this screen has sent any code,
        // so resending is held back for the first countdown.
        mCountDownTimer?.start()
    }


    /**
     * 发送验证码
     */
    private fun sendSms() {
        Api.get().post("passenger/auth/sms/send", mapOf(
                "areaNo" to 86,
                "phone" to phone,
                "codeType" to 1
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    // The timer restarts only on success; a failed send leaves the label as it
                    // was.
                    override fun onSuccess(t: Resp<String>?, flag: String?) {
                        mCountDownTimer?.start()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
    }

    private fun initView() {
        immersionBar
                .statusBarDarkFont(true)
                .transparentStatusBar()
                .init()
        // tv_left comes from the amaplib title layout. Here it gets a left-arrow icon, and its
        // click opens LoginActivity and finishes this screen.
        activity_login_titleLL.findViewById<TextView>(cn.velviren.amaplib.R.id.tv_left).also {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left1, 0, 0, 0)//左角标
        }.setOnClickListener {
            startActivity<LoginActivity>()
            finish()
        }
        // Because phone is never null, this check only skips an extra that was passed as an empty
        // string.
        if (!phone.isNullOrEmpty()) {
            activity_bindcode_phone.text = phone
        }
    }
}
