/*
 * Success callback: invoke forwards to perform, which logs a fixed message through the subscriber.
 */
package com.dalledor.passenger.application

import cn.kt.baselib.utils.log
import com.sysato.mqtt.lib.MqttSubscriber

class EmqConnectSubscribedAction(private val subscriber: MqttSubscriber) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        subscriber.log("mqtt 订阅成功")
    }
}
