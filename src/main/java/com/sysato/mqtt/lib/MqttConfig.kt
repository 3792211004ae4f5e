/*
 * Holds MQTT connection settings and turns them into Paho connect options. Callers fill all fields
 * through init, which returns the same instance for chaining. They then call
 * generateConnectOptions for a new MqttConnectOptions carrying the stored user name and password.
 */
package com.sysato.mqtt.lib

import android.content.Context

import org.eclipse.paho.client.mqttv3.MqttConnectOptions

class MqttConfig {
    // 连接地址
    var baseUrl: String = ""
        /**
         * Private setter: outside this class the address changes only through init.
         */
        private set
        get() {
            return field
        }

    // 客户端Id
    var clientId: String = ""
        get() {
            return field
        }

    // 连接用户名
    var userName: String = ""
        get() {
            return field
        }

    // 连接验证密码
    var password: CharArray = "".toCharArray()
        get() {
            return field
        }

    var topicList: Array<out String>? = null
        get() {
            return field
        }

    var context: Context? = null
        get() {
            return field
        }

    fun init(
        context: Context,
        baseUrl: String,
        clientId: String,
        userName: String,
        password: String,
        vararg topics: String
    ): MqttConfig {
        this.context = context
        this.baseUrl = baseUrl
        this.clientId = clientId
        this.userName = userName
        this.password = password.toCharArray()
        // With no topics passed, the vararg gives an empty array, not null.
        this.topicList = topics
        return this
    }

    fun generateConnectOptions(): MqttConnectOptions {
        val options: MqttConnectOptions = MqttConnectOptions()
        options.connectionTimeout = 3
        options.keepAliveInterval = 5
        options.maxInflight = 20
        options.isAutomaticReconnect = true
        // Clean session off asks the broker to keep subscriptions and queued messages across
        // reconnects.
        options.isCleanSession = false
        options.userName = userName
        options.password = password
        return options
    }

}
