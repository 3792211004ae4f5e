/*
 * Drives the home screen's update check against Backend. `publish` puts a release into
 * `Backend.state`, `openHome` lets the screen query `HomePaths.VERSION`, and `offer` waits for the
 * dialog tagged "AppUpDater". In the forced case, the updater's `DownloadService` is bound to the
 * app so the dialog's next button can run a download, whose result is read from the sticky
 * `DownloadProgressEventBean` on the default `EventBus`. The other tests check that an optional
 * offer can be closed after its countdown, and that with no release published the home screen goes
 * straight on to its announcement popup.
 */
package com.dalledor.passenger.ui.main

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.kt.baselib.R
import cn.kt.baselib.dialog.msgAndUpdate.PassengerAppUpDaterDialog
import cn.kt.baselib.models.DownloadProgressEventBean
import com.dalledor.passenger.AppTest
import com.king.app.updater.service.DownloadService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import standin.backend.HomePaths

/** The update offer when the server names a newer version (forced or optional), and the download. */
class AppUpdateTest : AppTest() {

    private fun publish(updateType: Int) {
        // The two tests use `updateType` 1 for the forced offer and 2 for the optional one.
        // `downloadUrl` points the download at `HomePaths.DOWNLOAD`, which the forced test later
        // finds among `Backend.calls`.
        Backend.state["appRelease"] = mapOf(
            "versionCode" to 99, "versionName" to "9.9", "versionDescribe" to "新版本说明",
            "updateType" to updateType, "updateApp" to true, "downloadUrl" to HomePaths.DOWNLOAD
        )
    }

    private fun offer(main: MainActivity): PassengerAppUpDaterDialog {
        // The dialog is added only after the version answer arrives, so the lookup is retried
        // until the fragment exists, and only then cast.
        waitFor { main.supportFragmentManager.findFragmentByTag("AppUpDater") != null }
        return main.supportFragmentManager.findFragmentByTag("AppUpDater") as PassengerAppUpDaterDialog
    }

    @Test
    fun forcedUpdateDownloadsTheNewVersionFromTheServer() {
        publish(updateType = 1)
        loggedIn()
        val main = openHome()
        val dialog = offer(main)
        // The version query carries `appType` "3".
        assertEquals("3", call(HomePaths.VERSION).params["appType"].asString)
        val view = dialog.requireView()
        assertEquals("新版本说明", view.findViewById<TextView>(R.id.dialog_appupdater_text).text.toString())
        // A forced update hides the cancel button, so the rider can only go on to the download.
        assertEquals(View.GONE, view.findViewById<View>(R.id.dialog_appupdater_cancel).visibility)
        // the updater's download service, as the system runs it for the app that binds it
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        // Robolectric hands this binder to any `bindService` for the `DownloadService` component;
        // without it, the dialog's bind would get no connection and no download would run.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(Intent()))
        view.findViewById<View>(R.id.dialog_appupdater_next).performClick()
        // Pressing next swaps the dialog's buttons for the progress row.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.dialog_appupdater_progress_ll).visibility)
        // The test waits for a sticky event of type 2 and only then reads its file, which it
        // expects to be non-null.
        waitFor { EventBus.getDefault().getStickyEvent(DownloadProgressEventBean::class.java)?.type == 2 }
        val file = EventBus.getDefault().getStickyEvent(DownloadProgressEventBean::class.java).file!!
        assertTrue(file.readText().startsWith("stand-in package of version 9.9"))
        assertTrue(Backend.calls.any { it.path == HomePaths.DOWNLOAD })
        // until the rider updates, the home screen's notices wait
        assertFalse(Backend.calls.any { it.path == "passenger/announcement/show/popWindow" })
    }

    @Test
    fun optionalUpdateCanBeLeftAfterTheCountdown() {
        publish(updateType = 2)
        loggedIn()
        val main = openHome()
        val cancel = offer(main).requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertFalse(cancel.isEnabled)
        // Until the clock moves five seconds on, cancel is visible but disabled.
        clock(5)
        assertTrue(cancel.isEnabled)
        assertEquals("我知道了", cancel.text.toString())
        cancel.performClick()
        // Closing the optional offer lets the home screen go on to the announcement popup, which
        // the forced offer holds back.
        waitFor { Backend.calls.any { it.path == "passenger/announcement/show/popWindow" } }
    }

    @Test
    fun noOfferWhenTheServerHasNothingNewer() {
        loggedIn()
        val main = openHome()
        waitFor { Backend.calls.any { it.path == "passenger/announcement/show/popWindow" } }
        // With no release in `Backend.state`, no "AppUpDater" fragment is ever added.
        assertTrue(main.supportFragmentManager.findFragmentByTag("AppUpDater") == null)
    }
}
