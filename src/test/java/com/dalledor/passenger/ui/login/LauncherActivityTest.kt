package com.dalledor.passenger.ui.login

import com.dalledor.passenger.AppTest
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The start — app config, the advert countdowns, then login or home. */
class LauncherActivityTest : AppTest() {

    private fun runLauncher(): String? {
        val activity = start(LauncherActivity::class.java)
        // the first advert counts down 3 s, the second 2 s (stubs/backend/passenger/passenger/*.json)
        waitFor { MyApplication.instance?.networkConfigBean != null && activity.timeDuration == 3L }
        assertEquals("passenger", MyApplication.instance?.networkConfigBean?.headersAuthor)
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
}
