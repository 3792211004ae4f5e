/*
 * Runnable that publishes a quit payload to the topic stored under "quitTopic", then disconnects
 * and closes the MqttManager instance. The payload carries dead=true, code 2 and the stored id.
 * Publishing happens before disconnect, while the connection is still open.
 */
package com.dalledor.passenger.application

import com.sysato.mqtt.lib.MqttManager
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

class DisconnectTask(private val application: MyApplication) : Runnable {
    override fun run() {
        MqttManager.getInstance().publishMessage(
            application?.networkConfigBean?.topics?.get("quitTopic").toString(),
            "{\"data\":{\"dead\":true,\"id\":\"${MMKV.defaultMMKV()
                .getString(Const.id, "") ?: ""}\"},\"code\":2}"
        )
        MqttManager.getInstance().disconnect()
        MqttManager.getInstance().close()
    }
}
