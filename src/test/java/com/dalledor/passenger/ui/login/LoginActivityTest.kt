/*
 * Checks phone login. The login screen shows the agreement dialog, and the phone check and
 * agreement box gate next. The code screen runs a resend countdown, and a successful login stores
 * the token and phone in MMKV. codeScreen is the shared path into the code screen. It waits until
 * a code is held for the number, so a test can type it from AccountPaths.codes.
 */
package com.dalledor.passenger.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths
import standin.backend.Backend

/** Log in with phone and SMS code, accepting the agreement. */
class LoginActivityTest : AppTest() {
    private val phone = "13812345678"

    /** The login screen as the start opens it, with its agreement dialog up once the dictionary has answered. */
    private fun loginScreen(): Pair<LoginActivity, View> {
        val login = start(LoginActivity::class.java)
        // The agreement dialog is the fragment tagged lpapp; once its view exists, it has been
        // shown.
        waitFor { login.supportFragmentManager.findFragmentByTag("lpapp")?.view != null }
        return login to login.supportFragmentManager.findFragmentByTag("lpapp")!!.requireView()
    }

    /** Types the phone, ticks the agreement box and taps next: the code screen, which asks for a code at once. */
    private fun codeScreen(login: LoginActivity, number: String = phone): LoginCodeActivity {
        login.findViewById<EditText>(R.id.ac_log_phone).setText(number)
        login.findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked = true
        login.findViewById<TextView>(R.id.activcity_log_next).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val code = follow(login) as LoginCodeActivity
        // The code screen asks for a code on its own. Waiting for it in AccountPaths.codes keeps a
        // test from reading null.
        waitFor { AccountPaths.codes[number] != null }
        return code
    }

    @Test
    fun logsInWithPhoneAndSmsCode() {
        val (login, legal) = loginScreen()
        legal.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("isAgreement", false))
        // next opens only with 11 digits and the agreement box ticked
        val next = login.findViewById<TextView>(R.id.activcity_log_next)
        login.findViewById<EditText>(R.id.ac_log_phone).setText(phone)
        // Eleven digits alone do not enable next; the box must be ticked too, as codeScreen does.
        assertFalse(next.isEnabled)
        val screen = codeScreen(login)
        assertEquals(phone, screen.findViewById<TextView>(R.id.activity_logincode_phone).text.toString())
        assertFalse(screen.findViewById<TextView>(R.id.activity_logincode_codehint).isEnabled) // the resend countdown runs

        // No button is tapped: entering the right code logs in, closes the screen and starts home.
        screen.findViewById<EditText>(R.id.activity_logincode_code).setText(AccountPaths.codes[phone])
        waitFor { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, started(screen)!!.component!!.className)
        // The stored token is the one issued for this phone, saved together with the phone.
        assertEquals("token-$phone", MMKV.defaultMMKV().getString(Const.token, ""))
        assertEquals(phone, MMKV.defaultMMKV().getString(Const.phone, ""))
    }

    @Test
    fun wrongPhoneAndWrongCodeAreRefusedAndACodeCanBeAskedAgainAfterTheCountdown() {
        val (login, _) = loginScreen()
        // This number has eleven digits but fails the phone check, so the tap only shows a toast.
        login.findViewById<EditText>(R.id.ac_log_phone).setText("12345678901")
        login.findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked = true
        login.findViewById<TextView>(R.id.activcity_log_next).performClick()
        waitFor { latestToast() != null }
        assertEquals("请输入正确的手机号", latestToast())
        assertNull(started(login))
        // a 16x number is a valid one
        codeScreen(login, "16612345678")

        val screen = codeScreen(login)
        val sent = AccountPaths.codes[phone]!!
        // Picks whichever of two codes differs from the one sent, so the entered code is always
        // wrong.
        screen.findViewById<EditText>(R.id.activity_logincode_code).setText(if (sent == "111111") "222222" else "111111")
        waitFor { latestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        assertEquals("", MMKV.defaultMMKV().getString(Const.token, ""))

        val hint = screen.findViewById<TextView>(R.id.activity_logincode_codehint)
        // Sixty-one seconds run out the resend countdown, which enables the hint.
        clock(61)
        assertTrue(hint.isEnabled)
        // Counting earlier SMS calls lets the wait see exactly one new request after the tap.
        val asked = Backend.calls.count { it.path == AccountPaths.SMS }
        hint.performClick()
        waitFor { Backend.calls.count { it.path == AccountPaths.SMS } == asked + 1 }
        assertEquals(phone, call(AccountPaths.SMS).params["phone"].asString)
    }

    @Test
    fun refusingTheAgreementClosesTheLoginScreen() {
        val (login, legal) = loginScreen()
        legal.findViewById<View>(R.id.tv_cancel).performClick()
        waitFor { login.isFinishing }
        // The default here is true, so reading false shows a refusal was stored.
        assertFalse(MMKV.defaultMMKV().decodeBool("isAgreement", true))
    }
}
