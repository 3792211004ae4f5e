package com.dalledor.passenger

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dalledor.passenger.models.Config
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.utils.mmkvSaveInfo
import com.dalledor.passenger.net.Api
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.Backend
import java.time.Duration

/**
 * Base of the tests: the app (MyApplication, created by Robolectric from the manifest) pointed at the backend
 * stand-in through its own "config" setting, as DebugSettingActivity saves it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var baseUrl: String

    @Before
    fun pointAppAtBackend() {
        // screens of earlier tests stay registered on EventBus's default instance and as pay listeners: each test
        // gets its own
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        com.dalledor.passenger.utils.pay.PayAndAuthUtils.payListeners.clear()
        baseUrl = Backend.start()
        standin.wechat.WeChatServer.start()
        MMKV.defaultMMKV().encode("config", Gson().toJson(Config(baseUrl)))
        Api.getConfig()
    }

    @After
    fun stopBackend() = Backend.stop()

    /** Runs the main looper until [done] holds, letting the app's background requests answer. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's clock run on (countdowns, delays). */
    fun clock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The state the app keeps after the login job: the user saved by mmkvSaveInfo, the agreement accepted. */
    fun loggedIn(phone: String = "13800000000") {
        mmkvSaveInfo(LoginBean().apply { id = "p-1"; this.phone = phone; nickName = "Rider"; token = "token-$phone" })
        MMKV.defaultMMKV().encode("isAgreement", true)
    }

    /** The request the backend stand-in saw last on [path]. */
    fun call(path: String) = Backend.calls.last { it.path == path }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Taps row [position] of a list (laid out first, as the screen would be) and lets the tap's handler run. */
    fun clickRow(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        rowView(list, position).performClick()
        waitFor { true }
    }

    /** Row [position] of a list as shown (the list laid out first), to read or tap its views. */
    fun rowView(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
        val spec = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
        list.measure(spec(1080), spec(1920))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Opens the home screen as after the start: location allowed and on, a fresh process's home state
     * (no fix, tabs, banner or update offer seen yet), MainActivity up and HomeFragment's tabs loaded.
     */
    fun openHome(): com.dalledor.passenger.ui.main.MainActivity {
        allowLocation()
        com.dalledor.passenger.application.MyApplication.apply {
            isStartLocation = false; city = ""; cityCode = ""; homeTabList = null; isShowBanner = true; isShowUpdataDialog = true
        }
        // a fresh bus: no sticky events, none of the earlier tests' screens subscribed
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        home = Robolectric.buildActivity(com.dalledor.passenger.ui.main.MainActivity::class.java).setup()
        val main = home!!.get()
        waitFor { (main.supportFragmentManager.findFragmentByTag("content") as? com.dalledor.passenger.ui.main.fragment.HomeFragment)?.pageAdapter != null }
        return main
    }

    /** The rider allows location and it is on (the RxPermissions stand-in shows no system dialog). */
    fun allowLocation() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setProviderEnabled("gps", true)
    }

    private var home: org.robolectric.android.controller.ActivityController<com.dalledor.passenger.ui.main.MainActivity>? = null

    /** Closes the home screen the test opened, as the system does when the app ends (its floats, receivers, location). */
    @After
    fun closeHome() {
        home?.pause()?.stop()?.destroy()
        home = null
    }

    /**
     * Waits until an address screen's map lookup is [done]. The screen looks up each place its camera stops at, side by
     * side, and the last to answer wins; when an older lookup answers last, the rider moves the map a little and the
     * screen looks up where it stands again.
     */
    fun lookedUp(screen: com.dalledor.passenger.ui.base.BaseAmapSelectActivity, done: () -> Boolean) {
        val map = screen.findViewById<com.amap.api.maps.MapView>(R.id.mapView).map
        var lookedAgain: com.amap.api.services.core.PoiItem? = null
        waitFor {
            val found = screen.poiItem
            if (found != null && found !== lookedAgain && !done()) {
                lookedAgain = found
                map.animateCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(map.cameraPosition.target))
            }
            found != null && done()
        }
    }

    /** Confirms [place] once an address screen's lookup has settled on it (and its city), as the rider taps 下一步. */
    fun confirmPlace(screen: com.dalledor.passenger.ui.base.BaseAmapSelectActivity, place: String) {
        lookedUp(screen) { screen.poiItem?.title == place && screen.cityDistrict != null }
        screen.findViewById<android.view.View>(R.id.baseac_amap_bottom_next).performClick()
        waitFor { screen.isFinishing }
    }

    /**
     * Starts the inter-city run screen on the order held in InterOrderBeanUtlis. The screen reloads the order on resume;
     * that reload lands before the test goes on, since a later push's reload could answer first and the older state
     * would stay on screen.
     */
    fun startInterRun(): com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity {
        val order = com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis.get()
        order.updateTime = "not reloaded"
        return start(com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity::class.java).also { waitFor { order.updateTime != "not reloaded" } }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()

    /** The activity the given one started last, as an Intent (null if none). */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Opens the screen that [from] started last, with the Intent it started it with. */
    @Suppress("UNCHECKED_CAST")
    fun follow(from: Activity): Activity {
        val intent = started(from) ?: error("${from.javaClass.simpleName} started nothing")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }
}
