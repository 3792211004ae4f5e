/*
 * Collects a phone number for a third-party login, asks the server whether it can be bound, and on
 * success opens the code-entry screen. The openId, type and wxInfo extras come from the launching
 * intent and are passed on unchanged. The next button is enabled only when the phone field holds
 * 11 characters. A server rejection is shown in a hint view instead of a toast.
 */
package com.dalledor.passenger.ui.login

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.R
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.LoginFinishbean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.PhoneEditText
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BindPhonActivity : BaseActivity() {
    /**
     * Read lazily from the intent on first access; a missing extra becomes an empty string.
     */
    val openId: String by lazy {
        intent.getStringExtra("openId") ?: ""
    }

    /**
     * Defaults to "1" when the extra is absent, and is sent to the server as thirdPartyType.
     */
    val type: String by lazy {
        intent.getStringExtra("type") ?: "1"
    }

    val wxInfo: String by lazy {
        intent.getStringExtra("wxInfo") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxbindphone)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_left).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left1, 0, 0, 0)

        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            finish()
        }

        // Every text change re-checks the button state, whether or not the input is complete.
        findViewById<PhoneEditText>(R.id.ac_wxphone_phone).setOnPhoneEditTextChangeListener(object : PhoneEditText.OnPhoneEditTextChangeListener {
            override fun onTextChange(textStr: String, isInputComplete: Boolean) {
                isClick()
            }
        })

        findViewById<TextView>(R.id.activcity_wxphone_next).onClick {
            register()
        }
    }

    private fun isClick() {
        // Enabled only when getPhoneText has exactly 11 characters; 10 or 12 characters disable
        // the button.
        findViewById<TextView>(R.id.activcity_wxphone_next).isEnabled = findViewById<PhoneEditText>(R.id.ac_wxphone_phone).getPhoneText().toString().length == 11
    }

    fun register() {
        // Sends area code 86 with isSendSms "0". The phone is read again in onSuccess, so editing
        // the field during the request changes the number that gets forwarded.
        Api.get().post("passenger/auth/mobilePhoneBindThirdPartyLoginValidata", mapOf(
                "areaNo" to "86",
                "phone" to findViewById<PhoneEditText>(R.id.ac_wxphone_phone).getPhoneText().toString(),
                "codeType" to "1",
                "thirdPartyType" to type,
                "openId" to openId,
                "isSendSms" to "0").toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this as RequestHelper, true) {
                    // Returning false stops the base subscriber's toast, so errors surface only
                    // through onError.
                    override fun showToast(): Boolean {
                        return false
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // The server message replaces the hint text under the field.
                        findViewById<TextView>(R.id.activity_login_inputHint).text = msg
                    }

                    override fun onSuccess(resp: Resp<LoginBean>?, msg: String?) {
                        // Posted as sticky so subscribers that register later still receive it.
                        EventBus.getDefault().postSticky(LoginFinishbean())
                        startActivity<BindPhonCodeActivity>("phone" to findViewById<PhoneEditText>(R.id.ac_wxphone_phone).getPhoneText().toString(), "openId" to openId, "type" to type, "wxInfo" to wxInfo)
                        // Finishing removes this screen from the back stack, so back from the code
                        // screen skips it.
                        finish()
                    }

                })
    }
}
