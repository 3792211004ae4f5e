/*
 * Runs the launch screen. It loads the app config and shows two adverts whose countdowns the test
 * drives with clock. It then opens login or home, depending on whether the agreement was accepted.
 * The last test checks where a tap on the advert leads.
 */
package com.dalledor.passenger.ui.login

import android.view.View
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import standin.backend.Backend

/** The start — app config, the advert countdowns, then login or home. */
class LauncherActivityTest : AppTest() {

    private fun runLauncher(): String? {
        val activity = start(LauncherActivity::class.java)
        // the first advert counts down 3 s, the second 2 s (stubs/backend/passenger/passenger/*.json)
        waitFor { MyApplication.instance?.networkConfigBean != null && activity.timeDuration == 3L }
        assertEquals("passenger", MyApplication.instance?.networkConfigBean?.headersAuthor)
        // Four seconds pass the first advert's 3, bringing up the 2-second second advert with
        // nothing started yet. Three more seconds pass it, and the next screen's class name is
        // returned, or null if none started.
        clock(4)
        waitFor { activity.timeDuration == 2L }
        assertNull(started(activity))
        clock(3)
        return started(activity)?.component?.className
    }

    @Test
    fun opensLoginUntilTheAgreementIsAccepted() {
        assertEquals(LoginActivity::class.java.name, runLauncher())
    }

    @Test
    fun opensHomeOnceTheAgreementIsAccepted() {
        MMKV.defaultMMKV().encode("isAgreement", true)
        assertEquals(MainActivity::class.java.name, runLauncher())
    }

    @Test
    fun anAdvertLinkCarriesTheTokenToTheAppsOwnServerOnly() {
        loggedIn()
        val token = MMKV.defaultMMKV().getString(com.dalledor.passenger.utils.Const.token, "")
        // A link on the app's own server gets the rider's token appended as one more query
        // parameter. A link elsewhere is opened unchanged.
        for ((link, opened) in listOf("${baseUrl}h5/ride?from=ad" to "${baseUrl}h5/ride?from=ad&token=$token",
                "https://ads.example/ride" to "https://ads.example/ride")) {
            Backend.handlers["passenger/passenger/showCustomer"] = { Backend.ok(mapOf("timeDuration" to 3, "uploadImg" to "", "activeLink" to link)) }
            val activity = start(LauncherActivity::class.java)
            waitFor { activity.data?.activeLink == link }
            activity.findViewById<View>(R.id.simpleDraweeView).performClick()
            assertEquals(opened, started(activity)?.getStringExtra("url"))
        }
    }
}
