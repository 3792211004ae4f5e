package com.sysato.mqtt.lib

import android.content.Context

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArraySet

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttPingSender
import org.eclipse.paho.client.mqttv3.internal.ClientComms
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * MQTT 连接管理：the app's one connection to the broker, on the paho async client.
 *
 * init takes the connection settings (MqttConfig) and the event handlers (MqttSubscriber);
 * connect opens the link. Once connected, the config's topics and every topic added with
 * subscribe are subscribed, and again after each automatic reconnect, which paho does by itself
 * when the config asks for it.
 */
class MqttManager private constructor() {

    companion object {
        private const val QOS = 1

        // How long disconnect lets in-flight messages finish, and how long it waits in all.
        private const val QUIESCE_TIMEOUT = 3000L
        private const val COMPLETION_TIMEOUT = 5000L

        @JvmField
        val instance = MqttManager()

        @JvmStatic
        fun getInstance(): MqttManager = instance
    }

    private val lock = Any()

    @Volatile
    private var client: MqttAsyncClient? = null

    @Volatile
    private var config: MqttConfig? = null

    @Volatile
    private var subscriber = MqttSubscriber()

    /**
     * Topics added with subscribe(), kept across reconnects and a new init.
     */
    private val extraTopics = CopyOnWriteArraySet<String>()

    /**
     * Takes the settings and the handlers; the handlers replace those of an earlier init. A client
     * for another broker or client id is dropped; connect() builds the new one.
     */
    fun init(context: Context, config: MqttConfig, subscriber: MqttSubscriber.() -> Unit): MqttManager {
        this.subscriber = MqttSubscriber().apply(subscriber)
        val old = synchronized(lock) {
            this.config = config
            client?.takeIf { it.serverURI != config.baseUrl || it.clientId != config.clientId }
        }
        if (old != null) {
            release(old)
        } else if (client?.isConnected == true) {
            // Same broker and id, already up: take on the topics of the new config at once.
            subscribeAll()
        }
        return this
    }

    /**
     * Opens the link with the config's options; nothing happens when it is already up or on its
     * way up. The outcome comes back through the handlers.
     */
    fun connect() {
        val config = config ?: return
        try {
            val c = synchronized(lock) {
                client ?: MqttAsyncClient(config.baseUrl, config.clientId, MemoryPersistence(), PingSender()).also {
                    it.setCallback(callback)
                    client = it
                }
            }
            if (c.isConnected) return
            c.connect(config.generateConnectOptions(), null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    // Reported by the callback's connectComplete, which also subscribes.
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    subscriber.connectFailed?.invoke(
                        exception ?: MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION.toInt())
                    )
                }
            })
        } catch (e: MqttException) {
            if (e.reasonCode != MqttException.REASON_CODE_CONNECT_IN_PROGRESS.toInt()) {
                subscriber.connectFailed?.invoke(e)
            }
        } catch (e: IllegalArgumentException) {
            // The broker address or the client id is not usable.
            subscriber.connectFailed?.invoke(e)
        }
    }

    /**
     * Subscribes the config's topics and the added ones again, or connects when the link is down.
     */
    fun reSubscribe() {
        if (client?.isConnected == true) {
            subscribeAll()
        } else {
            connect()
        }
    }

    /**
     * Adds a topic; it is subscribed now when connected and after every (re)connect.
     */
    fun subscribe(topic: String) {
        extraTopics.add(topic)
        sendSubscribe(arrayOf(topic))
    }

    /**
     * Drops a topic added with subscribe and unsubscribes it when connected.
     */
    fun removeTopic(topic: String) {
        extraTopics.remove(topic)
        val c = client ?: return
        if (!c.isConnected) return
        try {
            c.unsubscribe(topic)
        } catch (e: MqttException) {
            subscriber.connectError?.invoke(e.reasonCode, e)
        }
    }

    /**
     * Sends a text message; a failure to send (e.g. not connected) goes to the connectError
     * handler with its reason code.
     */
    fun publishMessage(topic: String, message: String) {
        val c = client
        if (c == null) {
            val e = MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED.toInt())
            subscriber.connectError?.invoke(e.reasonCode, e)
            return
        }
        try {
            c.publish(topic, message.toByteArray(Charsets.UTF_8), QOS, false)
        } catch (e: MqttException) {
            subscriber.connectError?.invoke(e.reasonCode, e)
        }
    }

    /**
     * Closes the link, letting messages in flight finish first, and waits for it. A link that is
     * not up (still connecting, or lost and waiting to reconnect) is dropped instead, so it does
     * not come back by itself; connect() builds a new client.
     */
    fun disconnect() {
        val c = client ?: return
        try {
            c.disconnect(QUIESCE_TIMEOUT).waitForCompletion(COMPLETION_TIMEOUT)
        } catch (e: MqttException) {
            release(c)
        }
    }

    /**
     * Frees the client; a later connect() builds a new one from the last config.
     */
    fun close() {
        val c = client ?: return
        release(c)
    }

    private fun release(c: MqttAsyncClient) {
        synchronized(lock) {
            if (client === c) client = null
        }
        // The client is being thrown away: a failure here only means it is already down or closed.
        try {
            c.disconnectForcibly(0, COMPLETION_TIMEOUT)
        } catch (ignored: MqttException) {
        }
        try {
            c.close(true)
        } catch (ignored: MqttException) {
        }
    }

    private fun subscribeAll() {
        val topics = LinkedHashSet<String>()
        config?.topicList?.let { topics.addAll(it) }
        topics.addAll(extraTopics)
        if (topics.isNotEmpty()) {
            sendSubscribe(topics.toTypedArray())
        }
    }

    private fun sendSubscribe(topics: Array<String>) {
        val c = client ?: return
        if (!c.isConnected) return
        try {
            c.subscribe(topics, IntArray(topics.size) { QOS }, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    // 0x80 in the broker's answer means that topic was refused.
                    if (asyncActionToken?.grantedQos?.any { it == 0x80 } == true) {
                        subscriber.subscriberFailed?.invoke(
                            MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED.toInt())
                        )
                    } else {
                        subscriber.subscriberSuccess?.invoke()
                    }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    subscriber.subscriberFailed?.invoke(
                        exception ?: MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED.toInt())
                    )
                }
            })
        } catch (e: MqttException) {
            subscriber.subscriberFailed?.invoke(e)
        } catch (e: IllegalArgumentException) {
            // A topic that is not a valid topic filter.
            subscriber.subscriberFailed?.invoke(e)
        }
    }

    private val callback = object : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            subscriber.connectSuccess?.invoke()
            subscribeAll()
        }

        override fun connectionLost(cause: Throwable?) {
            // With automatic reconnect on, paho now retries; connectComplete follows on success.
            subscriber.connectLost?.invoke(
                cause ?: MqttException(MqttException.REASON_CODE_CONNECTION_LOST.toInt())
            )
        }

        override fun messageArrived(topic: String?, message: MqttMessage?) {
            subscriber.messageArrived?.invoke(
                topic ?: "",
                message?.payload?.let { String(it, Charsets.UTF_8) } ?: "",
                message?.qos ?: 0
            )
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            subscriber.deliveryComplete?.invoke(token?.messageId?.toString() ?: "")
        }
    }

    /**
     * Keep-alive pings on a timer, as paho's TimerPingSender does, with the broker's answer
     * reported to the onPingReqSuccess handler.
     */
    private inner class PingSender : MqttPingSender {
        private var comms: ClientComms? = null
        private var timer: Timer? = null

        override fun init(comms: ClientComms) {
            this.comms = comms
        }

        override fun start() {
            val comms = comms ?: return
            timer = Timer("MQTT Ping: " + comms.client.clientId, true)
            schedule(comms.keepAlive)
        }

        override fun stop() {
            timer?.cancel()
            timer = null
        }

        override fun schedule(delayInMilliseconds: Long) {
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    comms?.checkForActivity(object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            subscriber.onPingReqSuccess?.invoke()
                        }

                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                            // A ping without answer ends in connectionLost.
                        }
                    })
                }
            }, delayInMilliseconds)
        }
    }
}
