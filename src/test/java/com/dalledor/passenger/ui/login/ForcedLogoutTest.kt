/*
 * Checks how the app reacts when a request is answered with code 3004. With other screens open, it
 * closes the older ones except home, opens login with a logout flag and shows a toast. With the
 * login screen on top, it does nothing.
 */
package com.dalledor.passenger.ui.login

import com.dalledor.passenger.AppTest
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.ui.mine.activity.SettingActivity
import com.dalledor.passenger.ui.mine.user.UserInfoActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend

/** The server signs the user out (code 3004) while screens are open. */
class ForcedLogoutTest : AppTest() {

    @Test
    fun signedOutTokenClosesTheOlderScreensButHomeAndOpensLogin() {
        loggedIn()
        val home = start(MainActivity::class.java)
        waitFor { MMKV.defaultMMKV().getString(Const.nickName, "") == "乘客0000" } // home has loaded the profile
        // Replacing the token after home has loaded makes the next request, the profile screen's,
        // come back with 3004.
        MMKV.defaultMMKV().encode(Const.token, "token-of-another-device") // then the account signs in elsewhere
        val settings = start(SettingActivity::class.java)
        val profile = start(UserInfoActivity::class.java) // its profile request is answered 3004
        waitFor { profile.isFinishing }
        // Login is started from the screen whose request failed, carrying the logout extra set to
        // 1.
        val login = started(profile)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(1, login.getIntExtra("logout", 0))
        assertTrue(settings.isFinishing)
        assertFalse(home.isFinishing)
        assertEquals("登录已失效，请重新登录", latestToast())
    }

    @Test
    fun code3004WhileTheLoginScreenIsOnTopDoesNothing() {
        Backend.handlers["passenger/auth/dict"] = { Backend.error(3004, "signed out") }
        val login = start(LoginActivity::class.java)
        waitFor { Backend.calls.any { it.path == "passenger/auth/dict" } }
        // Nothing happening cannot be waited for, so waitFor runs fifty times with short sleeps,
        // about half a second in all. Only then does the test check that no screen started, login
        // stayed open and no logout request went out.
        repeat(50) { waitFor { true }; Thread.sleep(10) } // the answer arrives and is handled
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(login.isFinishing)
        assertFalse(Backend.calls.any { it.path == "driver/driver/logout" })
    }
}
