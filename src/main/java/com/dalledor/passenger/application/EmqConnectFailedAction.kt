/*
 * Failure callback that logs a fixed message through the subscriber and never reads the Throwable.
 */
package com.dalledor.passenger.application

import cn.kt.baselib.utils.log
import com.sysato.mqtt.lib.MqttSubscriber

class EmqConnectFailedAction(private val subscriber: MqttSubscriber) :
    (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        subscriber.log("mqtt 订阅失败")
    }
}
