/*
 * Links an Alipay account from the third-party accounts screen and unlinks it again.
 * AuthTask.testResult supplies the Alipay answer, and the bind check leads to an SMS code screen.
 * The code screen's result is handed back to the accounts screen by hand so its label refreshes.
 * The link table in AccountPaths.links is checked after each step.
 */
package com.dalledor.passenger.ui.mine.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.AuthTask
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.login.BindPhonCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths

/** Link an Alipay account to the signed-in phone from the settings, then unlink it. */
class ThreePartiesActivityTest : AppTest() {
    private val phone = "13800000004"

    @After
    fun resetAlipay() {
        // Cleared so later tests do not get this canned Alipay answer.
        AuthTask.testResult = null
    }

    @Test
    fun alipayIsLinkedWithAnSmsCodeAndUnlinked() {
        // The link is stored under this user_id prefixed with account type 2, as the key
        // 2:2088000000000002 checked below shows.
        AuthTask.testResult = mapOf("resultStatus" to "9000", "result" to "success=true&auth_code=ac2&user_id=2088000000000002")
        loggedIn(phone)
        val settings = start(SettingActivity::class.java)
        settings.findViewById<View>(R.id.activity_setting_login).performClick()
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        val screen = follow(settings) as ThreePartiesActivity
        val alipay = screen.findViewById<TextView>(R.id.ac_three_zfbtv)
        waitFor { alipay.text.toString() == "未绑定" }

        screen.findViewById<View>(R.id.ac_three_zfbbg).performClick()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // Kept so the code screen's result can be delivered against the intent that started it.
        val started = shadowOf(screen).peekNextStartedActivity()
        assertEquals(phone, call(AccountPaths.BIND_CHECK).params["phone"].asString)
        val code = follow(screen) as BindPhonCodeActivity
        // The clock is moved forward before the code hint is tapped; that tap must send a code,
        // which AccountPaths.codes records per phone.
        clock(61)
        code.findViewById<View>(R.id.activity_bindcode_codehint).performClick()
        waitFor { AccountPaths.codes[phone] != null }
        // Typing the whole code is enough for the screen to submit and finish; no button is
        // tapped.
        code.findViewById<EditText>(R.id.activity_bindcode_code).setText(AccountPaths.codes[phone])
        waitFor { code.isFinishing }
        assertNull(shadowOf(code).nextStartedActivity) // linking does not log in again
        shadowOf(screen).receiveResult(started, shadowOf(code).resultCode, shadowOf(code).resultIntent)
        waitFor { alipay.text.toString() == "解绑" }
        assertEquals(phone, AccountPaths.links["2:2088000000000002"])

        screen.findViewById<View>(R.id.ac_three_zfbbg).performClick()
        // Unlinking asks first in a dialog fragment tagged "cd", and tv_right confirms.
        waitFor { screen.supportFragmentManager.findFragmentByTag("cd")?.view != null }
        screen.supportFragmentManager.findFragmentByTag("cd")!!.requireView().findViewById<View>(R.id.tv_right).performClick()
        waitFor { alipay.text.toString() == "未绑定" }
        assertEquals("2", call(AccountPaths.UNBIND).params["accountType"].asString)
        assertTrue(AccountPaths.links.isEmpty())
    }
}
