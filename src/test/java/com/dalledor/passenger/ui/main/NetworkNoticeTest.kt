/*
 * Simulates connectivity changes by setting the shadow `ConnectivityManager`'s active network and
 * handing a `CONNECTIVITY_ACTION` intent straight to a new `NetWorkChangeReceiver`. The floating
 * notice is looked up by its tag "NETWORT" through `EasyFloat`, and its shown state follows each
 * change in turn. `ShadowSettings` controls whether overlays may be drawn. Without that
 * permission, the app asks with an `AlertDialog`, opens the overlay-permission settings, and shows
 * the notice once the result comes back.
 */
package com.dalledor.passenger.ui.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import cn.kt.baselib.Receiver.NetWorkChangeReceiver
import cn.kt.baselib.easy_float.EasyFloat
import com.dalledor.passenger.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSettings

/** The floating "no network" notice on the home screen, shown while the network is lost. */
class NetworkNoticeTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The system's connectivity broadcast, with the device on wifi or offline. */
    private fun network(wifi: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Offline is modelled as no active network at all; wifi is a connected `TYPE_WIFI`
        // `NetworkInfo`.
        shadowOf(cm).setActiveNetworkInfo(
            if (wifi) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else null
        )
        // The receiver is called directly rather than through a sent broadcast, so its work runs
        // within this call.
        NetWorkChangeReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { true }
    }

    private val notice get() = EasyFloat.getFloatView("NETWORT")

    @Test
    fun noticeShowsWhileTheNetworkIsLost() {
        ShadowSettings.setCanDrawOverlays(true)
        loggedIn()
        val main = openHome()
        network(wifi = false)
        assertTrue(EasyFloat.isShow("NETWORT"))
        // The notice hangs in the activity's own window, since its root is the activity's decor
        // view.
        assertSame(main.window.decorView, notice!!.rootView)
        network(wifi = true)
        assertFalse(EasyFloat.isShow("NETWORT"))
        // Losing the network a second time shows the notice again, so hiding it once does not stop
        // later notices.
        network(wifi = false)
        assertTrue(EasyFloat.isShow("NETWORT"))
    }

    @Test
    fun withoutOverlayPermissionTheRiderIsAskedFirst() {
        ShadowSettings.setCanDrawOverlays(false)
        loggedIn()
        val main = openHome()
        network(wifi = false)
        assertFalse(EasyFloat.isShow("NETWORT"))
        // Instead of the notice, the app first shows an `AlertDialog` asking for the permission.
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        val settings = started(main)!!
        // The positive button opens the system's overlay-permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // the rider allows it in the system settings and comes back
        ShadowSettings.setCanDrawOverlays(true)
        // Result code 0 is `RESULT_CANCELED`, so the notice appears because the permission is now
        // granted, not because of the result code.
        shadowOf(main).receiveResult(settings, 0, null)
        waitFor { true }
        assertTrue(EasyFloat.isShow("NETWORT"))
        assertTrue(notice!!.visibility == View.VISIBLE)
    }
}
