/*
 * Checks that each phone action on the home screen starts an `ACTION_DIAL` intent only after it is
 * confirmed. `confirmCall` waits for the `CallPhoneDialog` tagged "callPhone", checks that it
 * names the number, asserts that nothing was started yet, presses its right button and returns
 * what was started. `assertDials` then checks the intent's action and tel: URI. The police case
 * builds a `PoliceDialog` as the trip screens do and shows that only its right button dials.
 */
package com.dalledor.passenger.ui.main.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.kt.baselib.dialog.CallPhoneDialog
import cn.kt.baselib.utils.callPhone
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.PoliceDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Safety — calls to the service line, the safety marquee's number and the police, each confirmed first. */
class SafetyCallTest : AppTest() {

    /** Confirms the call the CallPhoneDialog offers and returns the dial Intent the screen started. */
    private fun confirmCall(activity: FragmentActivity, number: String): Intent? {
        waitFor { activity.supportFragmentManager.findFragmentByTag("callPhone") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("callPhone") as CallPhoneDialog
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tv_content).text.contains(number))
        // Nothing may be started before the confirmation, which also ensures the intent returned
        // below is the dial and no earlier start.
        assertNull(started(activity))
        dialog.requireView().findViewById<View>(R.id.tv_right).performClick()
        waitFor { true }
        return started(activity)
    }

    private fun assertDials(number: String, intent: Intent?) {
        assertEquals(Intent.ACTION_DIAL, intent?.action)
        // The number must appear unchanged after "tel:", with no formatting.
        assertEquals("tel:$number", intent?.data.toString())
    }

    @Test
    fun serviceButtonDialsTheNumberTheConfigGives() {
        loggedIn()
        val main = openHome()
        // The service line comes from the app's base data, so the button is pressed only once that
        // data has loaded.
        waitFor { MyApplication.instance?.mAppBaseData != null }
        main.findViewById<View>(R.id.home_icon_service).performClick()
        assertDials("4008000000", confirmCall(main, "4008000000"))
    }

    @Test
    fun safetyMarqueeItemDialsItsNumber() {
        loggedIn()
        val main = openHome()
        val marquee = main.findViewById<ViewGroup>(R.id.view_security_text)
        // Marquee items appear only after the safety data arrives; the first one carries its own
        // number, 4008000002, not the service line.
        waitFor { marquee.childCount > 0 }
        marquee.getChildAt(0).performClick()
        assertDials("4008000002", confirmCall(main, "4008000002"))
    }

    @Test
    fun policeDialogDialsOnlyWhenConfirmed() {
        loggedIn()
        val main = openHome()
        val home = main.supportFragmentManager.findFragmentByTag("content") as HomeFragment
        // as the trip screens build it (OrderPickUpPassengerFragment, OrderArriveFragment …)
        fun police() = PoliceDialog().apply {
            // The listener ignores which button was pressed, so the assertions below show that the
            // dialog calls it for the right button only.
            setDialogListener { _, _ -> home.callPhone("110") }
            show(home.childFragmentManager, "std")
            waitFor { view != null }
        }
        // `police()` builds and shows a new dialog for each press.
        police().requireView().findViewById<View>(R.id.dialog_police_left).performClick()
        waitFor { true }
        assertNull(started(main))
        police().requireView().findViewById<View>(R.id.dialog_police_right).performClick()
        waitFor { true }
        // `callPhone` from the fragment dials 110 directly, with no `CallPhoneDialog` in between.
        assertDials("110", started(main))
    }
}
