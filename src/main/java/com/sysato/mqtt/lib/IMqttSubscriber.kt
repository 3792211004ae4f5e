package com.sysato.mqtt.lib

/**
 * The events MqttManager reports. Each register method takes the handler for one event; a later
 * call replaces the earlier handler.
 */
interface IMqttSubscriber {

    /**
     * A message arrived: topic, payload text and QoS.
     */
    fun onMessageArrived(messageArrived: (String, String, Int) -> Unit)

    /**
     * A published message was delivered.
     */
    fun onDeliveryComplete(deliveryComplete: (String) -> Unit)

    /**
     * The connection is up, after connect() or after an automatic reconnect.
     */
    fun onConnectSuccess(connectSuccess: () -> Unit)

    /**
     * The broker answered a keep-alive ping.
     */
    fun onPingReqSuccess(onPingReqSuccess: () -> Unit)

    /**
     * A connect attempt failed.
     */
    fun onConnectFailed(connectFailed: (Throwable) -> Unit)

    /**
     * An operation on the connection failed: the client's reason code and the cause.
     */
    fun onConnectError(connectFailed: (Int, Throwable) -> Unit)

    /**
     * An established connection was lost.
     */
    fun onConnectionLost(connectLost: (Throwable) -> Unit)

    /**
     * The broker accepted a subscription.
     */
    fun onSubscriberSuccess(subscriberSuccess: () -> Unit)

    /**
     * A subscription was refused or could not be sent.
     */
    fun onSubscriberFailed(subscriberFailed: (Throwable) -> Unit)
}
