package com.dalledor.passenger

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dalledor.passenger.models.Config
import com.dalledor.passenger.net.Api
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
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
        baseUrl = Backend.start()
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

    /** The request the backend stand-in saw last on [path]. */
    fun call(path: String) = Backend.calls.last { it.path == path }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()

    /** The activity the given one started last, as an Intent (null if none). */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
