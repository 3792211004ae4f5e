/*
 * Drives SMS-code login for the phone number passed in the launching intent. On creation it reads
 * the phone and requests a code at once. It then builds a countdown on the hint text, which
 * SendSmsSubscriber starts when a send succeeds, and tapping the hint requests another code. When
 * the verify field reports complete input, getNetwork makes sure the app-wide network config is
 * loaded before next posts the phone and code, and LoginResponseSubscriber handles the result.
 */
package com.dalledor.passenger.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.utils.countDownTimer
import com.dalledor.passenger.utils.toRequestBody
import com.songsenior.verifyedittext.VerifyEditText
import org.jetbrains.anko.sdk27.coroutines.onClick

class LoginCodeActivity : BaseActivity() {

    /**
     * Filled from the "phone" extra; toString() turns a missing extra into the text "null".
     */
    var phone: String = ""
    /**
     * Built in initView and started only by SendSmsSubscriber after a successful send.
     */
    var mCountDownTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_code)
        // initData runs first so phone is set before initView displays it.
        initData()
        initClick()
        initView()
    }

    override fun onDestroy() {
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.activity_logincode_codehint).onClick {
            sendSms()
        }
        findViewById<VerifyEditText>(R.id.activity_logincode_code).addInputCompleteListener(object :
            VerifyEditText.InputCompleteListener {
            override fun complete(content: String?) {
                // The config check runs before the empty-content test, so it can send a config
                // request even when no login follows.
                getNetwork {
                    if (!content.isNullOrEmpty())
                        next()
                }
            }
        })
    }

    /**
     * Runs next at once when the app-wide config exists; otherwise it fetches the config and
     * leaves NetworkConfigSubscriber to decide whether next runs.
     */
    fun getNetwork(next : ()->Unit) {
        if (MyApplication.getInstance()?.networkConfigBean == null) {
            // The config request reports to its own helper instead of this activity
            val helper: RequestHelper = object : RequestHelper {}
            Api.get().post("passenger/common/appConfig", mapOf<String, Any>())
                .defaultScheduler()
                .subscribe(NetworkConfigNextSubscriber(true, helper, true, helper, true, this, next))
        } else {
            next()
        }
    }

    fun next() {
        // Uses the same area number 86 and code type 1 as sendSms, with the code read from the
        // verify field when the call runs.
        Api.get().post(
            "passenger/auth/code", mapOf(
                "areaNo" to 86,
                "phone" to phone,
                "codeType" to 1,
                "code" to findViewById<VerifyEditText>(R.id.activity_logincode_code).content
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(LoginResponseSubscriber(true, this, true, this, true, this))
    }

    private fun initView() {
        // Counts down 59999 ms in 1000 ms steps on the hint view; it is only created here, not
        // started.
        mCountDownTimer = findViewById<TextView>(R.id.activity_logincode_codehint).countDownTimer(
            59999,
            1000,
            "s后重新获取"
        )
        if (phone.isNotEmpty())
            findViewById<TextView>(R.id.activity_logincode_phone).text = phone
    }

    private fun initData() {
        phone = intent.getStringExtra("phone").toString()
        sendSms()
    }

    fun sendSms() {
        Api.get().post(
            "passenger/auth/sms/send", mapOf(
                "areaNo" to 86,
                "phone" to phone,
                "codeType" to 1
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(SendSmsSubscriber(true, this, true, this, true, this))

    }

}
