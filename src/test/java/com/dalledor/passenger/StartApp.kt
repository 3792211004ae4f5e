package com.dalledor.passenger

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalledor.passenger.ui.login.LauncherActivity
import com.sysato.mqtt.lib.MqttManager
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Not a test: the start command. Runs the app in Robolectric against the backend stand-in and the embedded MQTT
 * broker: LauncherActivity, its countdown, then each screen the app opens by itself; prints each screen's name and
 * the texts it shows, and where Robolectric's NATIVE graphics loads saves it as target/screenshots/<run>-<n>-<name>.png.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (the name matches no surefire pattern, so `mvn test` skips it)
 */
@RunWith(StartApp.Runner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {
    companion object {
        /** NATIVE graphics loads where nativeruntime-dist-compat has a library for this machine (not linux-aarch64). */
        val png: Boolean = run {
            val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else if (it.startsWith("win")) "windows" else "linux" }
            val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }
            ClassLoader.getSystemResource("native/$os/$arch/") != null
        }
    }

    class Runner(c: Class<*>) : RobolectricTestRunner(c.also { if (png) System.setProperty("robolectric.graphicsMode", "NATIVE") })

    @Before
    fun startBroker() {
        Broker.start()
        Broker.serveAppConfig()
    }

    @After
    fun stopBroker() {
        MqttManager.instance.close()
        Broker.stop()
    }

    @Test
    fun firstStart() = walk("first-start") // the agreement not accepted yet: Launcher → Login

    @Test
    fun loggedInStart() {
        loggedIn("13800000000") // the agreement accepted and logged in: Launcher → Main
        allowLocation()
        walk("logged-in")
    }

    /** Shows each screen, then lets the clock run (up to 30 s, the app's requests answering) until it opens the next one. */
    private fun walk(run: String) {
        if (!png) println("StartApp: no NATIVE graphics for ${System.getProperty("os.name")} ${System.getProperty("os.arch")}: no PNG is made")
        var screen: Activity = start(LauncherActivity::class.java)
        for (n in 1..5) {
            waitFor { clock(1); Thread.sleep(300); true }
            show("$run-$n", screen)
            if ((1..30).none { waitFor { clock(1); Thread.sleep(200); true }; shadowOf(screen).peekNextStartedActivity() != null }) break
            screen = follow(screen)
        }
    }

    private fun show(name: String, screen: Activity) {
        val root = screen.window.decorView
        println("== $name: ${screen.javaClass.name}")
        texts(root).forEach { println("   $it") }
        if (png && root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/$name-${screen.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (saved ${file.path})")
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().trim()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
