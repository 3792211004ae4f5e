package com.dalledor.passenger.ui.login

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.AuthTask
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths
import standin.backend.Backend
import standin.wechat.WeChatServer

/** Log in through Alipay or WeChat, then bind a phone. */
class ThirdPartyLoginTest : AppTest() {
    private val phone = "13912345678"

    @After
    fun resetAlipay() {
        AuthTask.testResult = null
    }

    /** The login screen with the agreement accepted (the dialog answered) and the agreement box ticked. */
    private fun loginScreen(): LoginActivity {
        MMKV.defaultMMKV().encode("isAgreement", true)
        val login = start(LoginActivity::class.java)
        login.findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked = true
        return login
    }

    @Test
    fun newAlipayUserBindsAPhoneAndIsLoggedIn() {
        AuthTask.testResult = mapOf("resultStatus" to "9000", "result" to "success=true&result_code=200&auth_code=ac1&user_id=2088000000000001")
        val login = loginScreen()
        login.findViewById<TextView>(R.id.activity_login_zfb).performClick()
        // the Alipay account is linked to no phone yet (3001): the app asks for one
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals("2088000000000001", call(AccountPaths.THIRD_LOGIN).params["openId"].asString)
        val bind = follow(login) as BindPhonActivity
        bind.findViewById<EditText>(R.id.ac_wxphone_phone).setText(phone)
        bind.findViewById<TextView>(R.id.activcity_wxphone_next).performClick()
        waitFor { bind.isFinishing }
        assertTrue(login.isFinishing) // LoginFinishbean closed the login screen

        // the code screen counts down first; then the user asks for a code and types it
        val code = follow(bind) as BindPhonCodeActivity
        assertEquals(phone, code.findViewById<TextView>(R.id.activity_bindcode_phone).text.toString())
        val hint = code.findViewById<TextView>(R.id.activity_bindcode_codehint)
        assertFalse(hint.isEnabled)
        clock(61)
        hint.performClick()
        waitFor { AccountPaths.codes[phone] != null }
        code.findViewById<EditText>(R.id.activity_bindcode_code).setText(AccountPaths.codes[phone])
        waitFor { code.isFinishing }
        assertEquals(MainActivity::class.java.name, started(code)!!.component!!.className)
        assertEquals("token-$phone", MMKV.defaultMMKV().getString(Const.token, ""))
        assertEquals(phone, AccountPaths.links["2:2088000000000001"])
    }

    @Test
    fun cancelledAlipayAndWeChatRepliesLeaveTheUserOnTheLoginScreen() {
        val login = loginScreen()
        login.findViewById<TextView>(R.id.activity_login_zfb).performClick() // the Alipay stand-in answers "cancelled"
        waitFor { latestToast() != null }
        assertEquals("未获取到支付宝数据", latestToast())

        // a machine without WeChat: the button only says so
        login.findViewById<TextView>(R.id.activity_login_wx).performClick()
        waitFor { latestToast() == "请先安装最新版本微信" }

        // WeChat hands a cancelled authorisation back to WXEntryActivity: no code, no login
        val reply = Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 1)
            .putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, reply).setup().get()
        waitFor { entry.isFinishing }
        assertNull(login.wx_code)
        assertFalse(login.isFinishing)
        assertFalse(Backend.calls.any { it.path == AccountPaths.THIRD_LOGIN })
    }

    /** WeChat hands the app the code of [user]'s authorisation, starting WXEntryActivity as it does. */
    private fun weChatAuthorises(user: WeChatServer.User) {
        val reply = Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 1)
            .putExtra(WXAPIFactory.EXTRA_AUTH_CODE, WeChatServer.authorize(user))
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, reply).setup().get()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun newWeChatUserIsAskedForAPhoneWithTheProfileWeChatGives() {
        val login = loginScreen()
        weChatAuthorises(WeChatServer.User("o-wx-1", "u-wx-1", "微信乘客", "https://img.invalid/wx1.png"))
        // the code is exchanged at WeChat's server for a token, the token for the profile, then the app logs in with it
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val sent = call(AccountPaths.THIRD_LOGIN).params
        assertEquals("u-wx-1", sent["openId"].asString)
        assertEquals("1", sent["thirdPartyType"].asString)
        assertEquals("微信乘客", sent["nickName"].asString)
        assertEquals("https://img.invalid/wx1.png", sent["avatar"].asString)
        val bind = follow(login) as BindPhonActivity
        assertEquals("u-wx-1", bind.intent.getStringExtra("openId"))
        assertEquals("1", bind.intent.getStringExtra("type"))
    }

    @Test
    fun weChatUserWithALinkedPhoneIsLoggedInAtOnce() {
        AccountPaths.links["1:u-wx-2"] = phone
        val login = loginScreen()
        weChatAuthorises(WeChatServer.User("o-wx-2", "u-wx-2", "老乘客", "https://img.invalid/wx2.png"))
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, started(login)!!.component!!.className)
        assertEquals("token-$phone", MMKV.defaultMMKV().getString(Const.token, ""))
    }
}
