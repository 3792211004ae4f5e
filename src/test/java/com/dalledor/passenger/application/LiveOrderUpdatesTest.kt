/*
 * Tests live order updates over MQTT against the in-process Broker. JUnit runs AppTest's setup
 * first, then the broker starts and the app config is answered with the broker's port.
 * loginAndConnect takes the app from LauncherActivity to MainActivity and waits for its
 * subscriptions. push wraps data in the code/msg/data envelope before publishing. answer calls a
 * Backend handler directly, which creates or reads orders without the booking screens.
 */
package com.dalledor.passenger.application

import com.amap.api.maps.MapView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.Broker
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.ui.innerOrder.run.InnerOrderRun
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.login.LauncherActivity
import com.dalledor.passenger.ui.main.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sysato.mqtt.lib.MqttManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.Backend
import standin.backend.InnerOrderPaths
import standin.backend.InterOrderPaths

/**
 * Live order updates. After login MainActivity connects the app to the broker the app config names
 * (MApplicationAssist.emqConnect, MqttManager); pushes on the order's topic reach the open run screen.
 */
class LiveOrderUpdatesTest : AppTest() {
    /**
     * The inner-order topic string, trailing slash included; it must match the subscription entry
     * exactly.
     */
    private val inner = "passenger/inner/"

    @Before
    fun startBroker() {
        Broker.start()
        Broker.serveAppConfig()
    }

    @After
    fun stopBroker() {
        // The app's MQTT client is closed before the broker stops.
        MqttManager.instance.close()
        Broker.stop()
    }

    /** Logged in, the app starts: Launcher, its countdown, then MainActivity, which connects and subscribes. */
    private fun loginAndConnect() {
        loggedIn()
        val launcher = start(LauncherActivity::class.java)
        // clock(1) moves the app's clock one second per loop, so the launcher's countdown runs out
        // within the 60-second bound.
        waitFor(60) { clock(1); shadowOf(launcher).peekNextStartedActivity() != null }
        assertTrue(follow(launcher) is MainActivity)
        // Subscription entries read "clientId topic", and "p-1" is the user id that loggedIn
        // saves.
        waitFor { Broker.subscriptions.containsAll(listOf("p-1 passenger/inner/", "p-1 passenger/inter/")) }
    }

    private fun push(topic: String, code: Int, data: Map<String, Any?>) =
        Broker.publish(topic, Gson().toJson(mapOf("code" to code, "msg" to "success", "data" to data)))

    /** What the backend stand-in answers on [path] to [params] (its "data"). */
    private fun answer(path: String, params: String) = JsonParser.parseString(Backend.handlers[path]!!(
        Backend.Call(path, JsonParser.parseString(params).asJsonObject, emptyMap(), ""))).asJsonObject["data"]

    @Test
    fun theInnerRunScreenFollowsAcceptedAndOnTripPushes() {
        loginAndConnect()
        // Exactly one connect entry, in the form "clientId user".
        assertEquals(listOf("p-1 passenger"), Broker.connects) // the user's id, the config's user name
        val o = InnerOrderRun({ done -> waitFor(done = done) })
        InnerOrderPaths.moveInnerOrder(o.id, 3)
        push(inner, 101, mapOf("orderId" to o.id, "driverName" to "王师傅", "vehicleNo" to "晋A12345"))
        waitFor { o.panel("PickUp") != null }
        assertEquals("司机正在前往您的上车点", o.text("PickUp", R.id.view_orderuppass_hint))
        push(inner, 104, mapOf("orderId" to o.id, "lat" to 37.8, "lon" to 112.6))
        // RunOrderBeanUtils holds the order the run screen shows. Its state reaching 5 shows that
        // the 104 push was handled before the hint is read.
        waitFor { RunOrderBeanUtils.get().state == 5 }
        assertEquals("正在前往目的地", o.text("PickUp", R.id.view_orderuppass_hint))
    }

    @Test
    fun malformedPushesAreDroppedAndTheLinkStays() {
        loginAndConnect()
        val o = InnerOrderRun({ done -> waitFor(done = done) })
        InnerOrderPaths.moveInnerOrder(o.id, 3)
        // The first message is not JSON at all. The second is JSON whose data is a string instead
        // of an object. Both must be dropped.
        Broker.publish(inner, "not json")
        Broker.publish(inner, """{"code":101,"data":"oops"}""")
        push(inner, 101, mapOf("orderId" to o.id))
        waitFor { o.panel("PickUp") != null }
        // A size of 1 means the client never reconnected after the bad messages.
        assertEquals(1, Broker.connects.size) // no reconnect: a bad message did not break the link
    }

    @Test
    fun theInterRunScreenGetsItsRouterTopicBackAfterALostConnection() {
        loginAndConnect()
        // Creates an inter-city order on router "run-1" by calling the handler directly. The order
        // id is read from the answer's data.
        val id = answer("passenger/order/inter/chooseSeatNew", """{"routerId":"run-1","seats":"1","cityId":"c-140100",
            "depAddress":"五一广场","depLat":"37.865","depLon":"112.563","destAddress":"天安门","destLat":"39.908","destLon":"116.397"}""")
            .asJsonObject["id"].asString
        InterOrderPaths.interOrderPaid(id)
        // as MyTripActivity opens it: the order's info in InterOrderBeanUtlis, then the screen without extras
        InterOrderBeanUtlis.get().setData(Gson().fromJson(answer("passenger/order/inter/order/info", """{"orderId":"$id"}"""),
            InterOrderInfoBean::class.java))
        val run = startInterRun()
        val map = run.findViewById<MapView>(R.id.view_mapview_top).map
        waitFor { "p-1 passenger/router/run-1" in Broker.subscriptions && map.polylines.isNotEmpty() }
        // Markers are counted before the code-500 push, so one extra marker afterwards is the
        // driver's car.
        val markers = map.mapScreenMarkers.size
        push("passenger/router/run-1", 500, mapOf("routerId" to "run-1", "lat" to "37.9", "lon" to "112.6"))
        waitFor { map.mapScreenMarkers.size > markers } // the driver's car

        // Restarting on the same port drops the link. Broker.start clears the subscription list,
        // so the wait only passes once the client has reconnected and subscribed again, including
        // the router topic the run screen added.
        Broker.stop()
        Broker.start(again = true)
        waitFor(20) { Broker.subscriptions.containsAll(listOf("p-1 passenger/inner/", "p-1 passenger/router/run-1")) }
        push("passenger/router/run-1", 106, mapOf("orderId" to id, "message" to "司机取消了订单"))
        // A 106 push on the restored router topic must close the run screen and toast its message.
        waitFor { run.isFinishing }
        assertTrue(ShadowToast.showedToast("司机取消了订单"))
    }
}
