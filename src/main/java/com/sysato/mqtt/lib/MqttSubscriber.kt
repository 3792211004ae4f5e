/*
 * Collects the caller's MQTT event handlers in one object. Each onX method only stores the given
 * lambda in its matching nullable property, replacing any earlier one. Nothing here invokes them,
 * so code holding this subscriber reads the properties and calls them when events occur. A handler
 * never registered stays null, so callers must use safe calls.
 */
package com.sysato.mqtt.lib

class MqttSubscriber : IMqttSubscriber {
    var messageArrived: ((String, String, Int) -> Unit)? = null
    var deliveryComplete: ((String) -> Unit)? = null
    var connectSuccess: (() -> Unit)? = null
    var onPingReqSuccess: (() -> Unit)? = null
    var connectFailed: ((Throwable) -> Unit)? = null
    var connectError: ((Int, Throwable) -> Unit)? = null
    var connectLost: ((Throwable) -> Unit)? = null
    var subscriberSuccess: (() -> Unit)? = null
    var subscriberFailed: ((Throwable) -> Unit)? = null

    override fun onMessageArrived(messageArrived: (String, String, Int) -> Unit) {
        this.messageArrived = messageArrived
    }

    override fun onDeliveryComplete(deliveryComplete: (String) -> Unit) {
        this.deliveryComplete = deliveryComplete
    }

    /**
     * 连接成功回调
     */
    override fun onConnectSuccess(connectSuccess: () -> Unit) {
        this.connectSuccess = connectSuccess
    }

    /**
     * onPingReqSuccess names both the property and this setter; inside, the this. prefix picks the
     * property over the parameter.
     */
    override fun onPingReqSuccess(onPingReqSuccess: () -> Unit) {
        this.onPingReqSuccess = onPingReqSuccess
    }

    override fun onConnectFailed(connectFailed: (Throwable) -> Unit) {
        this.connectFailed = connectFailed
    }

    /**
     * 连接信息回调
     *
     * @param connectFailed: 连接状态和描述
     */
    override fun onConnectError(connectFailed: (Int, Throwable) -> Unit) {
        // Despite the parameter name, this fills connectError; connectFailed is set only by
        // onConnectFailed.
        this.connectError = connectFailed
    }

    /**
     * 连接断开回调
     */
    override fun onConnectionLost(connectLost: (Throwable) -> Unit) {
        this.connectLost = connectLost
    }

    override fun onSubscriberSuccess(subscriberSuccess: () -> Unit) {
        this.subscriberSuccess = subscriberSuccess
    }

    override fun onSubscriberFailed(subscriberFailed: (Throwable) -> Unit) {
        this.subscriberFailed = subscriberFailed
    }
}
