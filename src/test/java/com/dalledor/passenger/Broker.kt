package com.dalledor.passenger

import com.google.gson.JsonParser
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import standin.backend.Backend
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Collections
import java.util.Properties

/**
 * A real MQTT broker (moquette, in memory, in this JVM) on a free port of 127.0.0.1, for the live order updates.
 * [serveAppConfig] makes the backend stand-in's app config (passenger/common/appConfig) name it.
 */
object Broker {
    private var server: Server? = null
    var port = 0
        private set

    /** "clientId user" of each client that connected, and "clientId topic" of each subscription, since [start]. */
    val connects: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val subscriptions: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Starts the broker on a free port, or with [again] on the port it had (where the app's client comes back). */
    fun start(again: Boolean = false): Int {
        if (!again) port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        connects.clear()
        subscriptions.clear()
        val props = Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
            setProperty("data_path", Files.createTempDirectory("broker").toString())
        }
        val watch = object : AbstractInterceptHandler() {
            override fun getID() = "watch"
            override fun onSessionLoopError(error: Throwable) = error.printStackTrace()
            override fun onConnect(msg: InterceptConnectMessage) { connects.add("${msg.clientID} ${msg.username}") }
            override fun onSubscribe(msg: InterceptSubscribeMessage) { subscriptions.add("${msg.clientID} ${msg.topicFilter}") }
        }
        server = Server().also { it.startServer(MemoryConfig(props), listOf(watch)) }
        return port
    }

    fun stop() {
        server?.stopServer()
        server = null
    }

    /** Publishes [text] on [topic] at QoS 1, as the backend does. */
    fun publish(topic: String, text: String) {
        server!!.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
            .retained(false).payload(Unpooled.copiedBuffer(text, Charsets.UTF_8)).build(), "backend")
    }

    /** Answers the app config from its file with this broker's address. */
    fun serveAppConfig() {
        Backend.handlers["passenger/common/appConfig"] = {
            JsonParser.parseString(Backend.file("passenger/common/appConfig")!!).asJsonObject.apply {
                getAsJsonObject("data").addProperty("socketUrl", "127.0.0.1")
                getAsJsonObject("data").addProperty("socketPort", port.toString())
            }.toString()
        }
    }
}
