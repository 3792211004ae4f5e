/*
 * Cancels the account from the settings screen. The first test checks that the next button works
 * only once the agreement box is ticked. It then checks that a cancellation finishes the screen,
 * opens the login screen and clears the stored session, including when the logout answer arrives
 * late. The second test has the backend refuse and checks that its message is shown and the
 * session kept.
 */
package com.dalledor.passenger.ui.mine.user

import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.ui.mine.activity.SettingActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths
import standin.backend.Backend
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Cancel the account from the settings. */
class UserCancelActivityTest : AppTest() {

    private fun cancelScreen(): UserCancelActivity {
        loggedIn("13800000002")
        val settings = start(SettingActivity::class.java)
        settings.findViewById<View>(R.id.activity_setting_cancel).performClick()
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        return follow(settings) as UserCancelActivity
    }

    @Test
    fun cancellingTheAccountEndsOnLoginWithTheSessionCleared() {
        val screen = cancelScreen()
        val next = screen.findViewById<View>(R.id.ac_usercancel_next)
        assertFalse(next.isEnabled) // the agreement box starts unticked: a tap on 下一步 sends nothing
        // Raw touch events are used because performClick() calls the listener even on a disabled
        // view; a disabled view ignores a touch, so this shows the button itself refuses the tap.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        next.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitFor { true }
        assertTrue(Backend.calls.none { it.path == AccountPaths.CANCEL })
        screen.findViewById<View>(R.id.ac_usercancel_checktv).performClick() // ticks the box through its text
        waitFor { true }
        assertTrue(screen.findViewById<CheckBox>(R.id.ac_usercancel_check).isChecked)
        assertTrue(next.isEnabled)
        // the logout sent on the way out answers once the test looks for it, so its answer lands in this test
        val logoutAnswers = CountDownLatch(1)
        // Holds the logout answer until countDown(), or at most 10 seconds, so it lands only after
        // the checks below.
        Backend.handlers["driver/driver/logout"] = { logoutAnswers.await(10, TimeUnit.SECONDS); Backend.ok(null) }
        next.performClick()
        waitFor { screen.isFinishing }
        assertEquals("p-1", call(AccountPaths.CANCEL).params["id"].asString)
        assertEquals(LoginActivity::class.java.name, started(screen)!!.component!!.className)
        assertEquals("", MMKV.defaultMMKV().getString(Const.token, ""))
        assertEquals("", MMKV.defaultMMKV().getString(Const.id, ""))
        assertTrue(AccountPaths.cancelled["13800000002"] == true)
        // A token written after the cancellation must be cleared again once the held logout answer
        // lands, which the wait below checks.
        MMKV.defaultMMKV().encode(Const.token, "kept until the logout answers")
        logoutAnswers.countDown()
        waitFor { MMKV.defaultMMKV().getString(Const.token, "") == "" }
    }

    @Test
    fun refusedCancellationKeepsTheSession() {
        // The backend refuses with error 4001, and its message is what the toast must show.
        Backend.handlers[AccountPaths.CANCEL] = { Backend.error(4001, "有未完成的订单，无法注销") }
        val screen = cancelScreen()
        // Ticked directly on the box rather than through its text as in the first test.
        screen.findViewById<CheckBox>(R.id.ac_usercancel_check).isChecked = true
        waitFor { true }
        screen.findViewById<View>(R.id.ac_usercancel_next).performClick()
        waitFor { latestToast() != null }
        assertEquals("有未完成的订单，无法注销", latestToast())
        assertFalse(screen.isFinishing)
        assertEquals("token-13800000002", MMKV.defaultMMKV().getString(Const.token, ""))
    }
}
