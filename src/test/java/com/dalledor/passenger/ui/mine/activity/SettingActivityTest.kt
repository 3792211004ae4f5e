/*
 * Opens the settings screen from the home screen's mine menu and checks the phone and version
 * rows. It then goes through the logout dialog twice. Cancelling keeps the stored session;
 * confirming finishes the screen, starts MainActivity, clears the token and phone from MMKV and
 * posts a sticky UserLogoutBean.
 */
package com.dalledor.passenger.ui.mine.activity

import android.view.View
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.UserLogoutBean
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The settings, and the log out from them. */
class SettingActivityTest : AppTest() {

    /**
     * The default EventBus outlives each test, so the sticky logout event is removed here to keep
     * it out of later tests.
     */
    @After
    fun dropStickyEvents() = EventBus.getDefault().removeAllStickyEvents()

    private fun confirm(settings: SettingActivity, button: Int) {
        settings.findViewById<View>(R.id.activity_setting_logout).performClick()
        // The dialog is a fragment tagged "logout"; its buttons exist only once its view has been
        // created.
        waitFor { settings.supportFragmentManager.findFragmentByTag("logout")?.view != null }
        settings.supportFragmentManager.findFragmentByTag("logout")!!.requireView().findViewById<View>(button).performClick()
        waitFor { true }
    }

    @Test
    fun settingsOpenFromTheMineMenuAndLogOutClearsTheSession() {
        loggedIn("13800000001")
        val home = openHome()
        // Discards each launch the home screen made by itself, so the peek below sees only the
        // settings screen.
        while (started(home) != null) Unit
        home.findViewById<View>(R.id.mine_setting).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val settings = follow(home) as SettingActivity
        assertEquals("13800000001", settings.findViewById<TextView>(R.id.activity_setting_phone).text.toString())
        assertTrue(settings.findViewById<TextView>(R.id.activity_setting_version).text.endsWith(" 1.0")) // the manifest's version

        confirm(settings, R.id.tv_left) // "取消" keeps the session
        assertEquals("token-13800000001", MMKV.defaultMMKV().getString(Const.token, ""))
        assertFalse(settings.isFinishing)

        confirm(settings, R.id.tv_right)
        assertTrue(settings.isFinishing)
        assertEquals(MainActivity::class.java.name, started(settings)!!.component!!.className)
        assertEquals("", MMKV.defaultMMKV().getString(Const.token, ""))
        assertEquals("", MMKV.defaultMMKV().getString(Const.phone, ""))
        assertNotNull(EventBus.getDefault().getStickyEvent(UserLogoutBean::class.java))
    }
}
