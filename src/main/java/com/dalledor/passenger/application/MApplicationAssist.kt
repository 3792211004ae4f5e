/*
 * Connects the app to an MQTT broker and turns incoming JSON messages into typed objects posted on
 * the default EventBus. mqttInit and mqttConnect first make sure networkConfigBean is loaded
 * through getNetworkConfig. emqConnect then builds an MqttConfig from that bean and the stored
 * user id, and registers callbacks with MqttManager.instance. Each message is routed by its
 * integer "code" field to a parser that reads the Resp wrapper with Gson and posts its data;
 * mesExecute applies the same routing to a string passed in directly. Link state is reported
 * through mNettyServiceListening.isNettyLink (1 up, 0 down), sendHeart publishes location on the
 * ping topic, and thisLogout disconnects and clears the stored account keys.
 */
package com.dalledor.passenger.application

import android.content.Context
import android.os.PowerManager

import cn.kt.baselib.utils.log

import com.sysato.mqtt.lib.MqttConfig
import com.sysato.mqtt.lib.MqttManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.DriverLocationBean
import com.dalledor.passenger.models.InterDriverLocationBean
import com.dalledor.passenger.models.InterOrderUpAddressBean
import com.dalledor.passenger.models.OrderAcceptedBean
import com.dalledor.passenger.models.OrderKmTime
import com.dalledor.passenger.models.OrderRunBean
import com.dalledor.passenger.models.OrderUpAddressBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.CancelOrderBean
import com.dalledor.passenger.models.event.ChangeDriverBean
import com.dalledor.passenger.models.event.UpdateAddressBean
import com.dalledor.passenger.net.getNetworkConfig
import com.dalledor.passenger.utils.Const.areaNo
import com.dalledor.passenger.utils.Const.avatar
import com.dalledor.passenger.utils.Const.balance
import com.dalledor.passenger.utils.Const.birthday
import com.dalledor.passenger.utils.Const.createTime
import com.dalledor.passenger.utils.Const.easemobId
import com.dalledor.passenger.utils.Const.easemobPwd
import com.dalledor.passenger.utils.Const.gender
import com.dalledor.passenger.utils.Const.id
import com.dalledor.passenger.utils.Const.idCard
import com.dalledor.passenger.utils.Const.isAuthentication
import com.dalledor.passenger.utils.Const.isLock
import com.dalledor.passenger.utils.Const.nickName
import com.dalledor.passenger.utils.Const.phone
import com.dalledor.passenger.utils.Const.realName
import com.dalledor.passenger.utils.Const.showId
import com.dalledor.passenger.utils.Const.token
import com.tencent.mmkv.MMKV

import java.lang.reflect.Type

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

/**
 * Only prepares the client through emqConnect and never calls connect(), unlike mqttConnect; when
 * the config is missing it is fetched first and emqConnect runs inside the fetch callback.
 */
fun MyApplication.mqttInit() {
    if(networkConfigBean==null){
        getNetworkConfig { data ->
            networkConfigBean = data
            emqConnect()
        }
    }else{
        emqConnect()
    }
}


fun MyApplication.emqConnect() {
    // The broker URL is built from socketUrl and socketPort, and the client identity is the stored
    // user id, or "" when none is stored. The innerTopic and interTopic entries are read from the
    // config's topics map.
    mMqttConfig = MqttConfig().init(
        this, "tcp://${networkConfigBean?.socketUrl}:${networkConfigBean?.socketPort}",
        MMKV.defaultMMKV().getString(id, "") ?: "",
        networkConfigBean?.socketName.toString(),
        networkConfigBean?.socketPassword.toString(),
        networkConfigBean?.topics?.get("innerTopic").toString(),
        networkConfigBean?.topics?.get("interTopic").toString()
    )

    // The `!!` holds because mMqttConfig was assigned on the line above. Every handler below is
    // registered on the manager before any connect() call in this file.
    MqttManager.instance.init(this, mMqttConfig!!) {
        onMessageArrived { topic, message, qos ->
            log("收到消息 $message")
            if (message != null) {
                try {
                    // optInt yields -1 when "code" is absent or not numeric, so such messages fall
                    // to else. Text that is not JSON throws in the JSONObject constructor and is
                    // caught below. Example: {"code":106,"data":{...}} goes to orderCancel.
                    when (JSONObject(message).optInt("code", -1)) {
                        // Codes 100, 107 and 112 are matched but do nothing, the same as an
                        // unknown code.
                        100 -> {

                        }
                        101 -> {
                            accepted(message)
                        }
                        102 -> {
                            toUpAddr(message)
                        }
                        103 -> {
                            trip(message)
                        }
                        104 -> {
                            runOrder(message)
                        }
                        105 -> {
                            arriveAddrOrder(message)
                        }
                        // Codes 106, 108, 109 and 110 all parse as CancelOrderBean, so subscribers
                        // cannot tell them apart by event type.
                        106 -> {
                            orderCancel(message)
                        }
                        107 -> {
                        }
                        108 -> {
                            orderCancel(message)
                        }
                        109 -> {
                            orderCancel(message)
                        }
                        110 -> {
                            orderCancel(message)
                        }
                        111 -> {
                            driverLocation(message)
                        }
                        112 -> {
                        }
                        113 -> {
                            runOrderKmTime(message)
                        }
                        114 -> {
                            changeDriver(message)
                        }
                        115 -> {
                            innerUpAddr(message)
                        }
                        201 -> {
                            updateAddress(message)
                        }
                        500 -> {
                            interdriverLocation(message)
                        }
                        // Codes 501 to 504 share one parser and one event type.
                        501 -> {
                            interUpAddr(message)
                        }
                        502 -> {
                            interUpAddr(message)
                        }
                        503 -> {
                            interUpAddr(message)
                        }
                        504 -> {
                            interUpAddr(message)
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    // Parse errors, and casts that fail in the handlers, stop here, so a bad
                    // message is logged and does not leave the arrival callback.
                    e.printStackTrace()
                }
            }
        }
        // A completed delivery also counts as proof the link is up.
        onDeliveryComplete { token ->
            log("发送成功  $token")
            mNettyServiceListening?.isNettyLink(1)
        }
        onConnectSuccess {
            mNettyServiceListening?.isNettyLink(1)
        }
        // Any connect error reports the link as down, whether or not a reconnect will follow.
        onConnectError { reconnect, cause ->
            mNettyServiceListening?.isNettyLink(0)
        }

        onPingReqSuccess {
        }
        onConnectionLost { cause ->
            log("mqtt 连接丢失")
            mNettyServiceListening?.isNettyLink(0)
        }
        onConnectFailed {
            log("mqtt 连接失败")
            mNettyServiceListening?.isNettyLink(0)
        }
        onSubscriberSuccess {
            log("订阅成功")
        }

        // Waits two seconds on the callback's thread, then resubscribes. This runs again after
        // every failure, so a topic that keeps failing keeps retrying.
        onSubscriberFailed {
            log(it ?: "")
            log("订阅失败重启")
            Thread.sleep(2000)
            MqttManager.instance.reSubscribe()
        }

    }


}

/**
 * Same as application.emqConnect(), for callers that pass the application as an argument.
 */
@JvmName("emqConnectWith")
fun emqConnect(application: MyApplication) = application.emqConnect()

/**
 * When the config is still missing, emqConnect and connect() run later in the fetch callback,
 * once the config has arrived.
 */
fun MyApplication.mqttConnect() {
    // connect() is called only after emqConnect, so the config and callbacks are in place before
    // the connection opens.
    if(networkConfigBean==null){
        getNetworkConfig { data ->
            networkConfigBean = data
            emqConnect()
            MqttManager.instance.connect()
        }
    }else{
        emqConnect()
        MqttManager.instance.connect()
    }




}

fun MyApplication.disconnect() {
    // Disconnect runs on a new thread so the caller is not blocked while the client shuts down.
    Thread {
        MqttManager.instance.disconnect()
    }.start()
}

/**
 * Only code -2 acts, by calling logout(); any other code, or a missing code (-1), is ignored.
 */
fun MyApplication.outMesExecute(message: String) {
    try {
        when (JSONObject(message).optInt("code", -1)) {
            -2 -> {
                logout()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Uses the same code table as the MQTT arrival handler, minus the no-op codes, and does no
 * logging.
 */
fun MyApplication.mesExecute(message: String) {
    try {
        when (JSONObject(message).optInt("code", -1)) {
            101 -> {
                accepted(message)
            }
            102 -> {
                toUpAddr(message)
            }
            103 -> {
                trip(message)
            }
            104 -> {
                runOrder(message)
            }
            105 -> {
                arriveAddrOrder(message)
            }
            106 -> {
                orderCancel(message)
            }
            108 -> {
                orderCancel(message)
            }
            109 -> {
                orderCancel(message)
            }
            110 -> {
                orderCancel(message)
            }
            111 -> {
                driverLocation(message)
            }
            113 -> {
                runOrderKmTime(message)
            }
            114 -> {
                changeDriver(message)
            }
            115 -> {
                innerUpAddr(message)
            }
            201 -> {
                updateAddress(message)
            }
            500 -> {
                interdriverLocation(message)
            }
            501 -> {
                interUpAddr(message)
            }
            502 -> {
                interUpAddr(message)
            }
            503 -> {
                interUpAddr(message)
            }
            504 -> {
                interUpAddr(message)
            }
            else -> {
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The TypeToken keeps the generic type so Gson can build the nested data field. If data is
 * missing, the cast to the non-null type throws, and the dispatcher's catch absorbs it.
 */
fun interUpAddr(json: String) {
    val t: Type = object :
        TypeToken<Resp<InterOrderUpAddressBean?>?>() {}.type
    val oudb: InterOrderUpAddressBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as InterOrderUpAddressBean
    EventBus.getDefault().post(oudb)
}

/**
 * Unlike driverLocation, this position is posted whether or not the screen is on.
 */
fun interdriverLocation(json: String) {
    val t: Type = object :
        TypeToken<Resp<InterDriverLocationBean?>?>() {}.type
    val dlb: InterDriverLocationBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as InterDriverLocationBean
    EventBus.getDefault().post(dlb)
}

/**
 * Posts the same OrderUpAddressBean type as toUpAddr, trip and arriveAddrOrder, so codes 102, 103,
 * 105 and 115 reach the same subscribers.
 */
fun MyApplication.innerUpAddr(json: String) {
    val t: Type = object : TypeToken<Resp<OrderUpAddressBean>>() {}.type
    val oudb: OrderUpAddressBean = (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderUpAddressBean
    EventBus.getDefault().post(oudb)
}


/**
 * 订单已被接单
 */
fun MyApplication.accepted(json: String) {
    val t: Type = object : TypeToken<Resp<OrderAcceptedBean>>() {}.type
    val oab: OrderAcceptedBean = (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderAcceptedBean
    EventBus.getDefault().post(oab)
}


/**
 * 订单前往上车点
 */
fun MyApplication.toUpAddr(json: String) {
    val t: Type = object : TypeToken<Resp<OrderUpAddressBean>>() {}.type
    val oudb: OrderUpAddressBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderUpAddressBean
    EventBus.getDefault().post(oudb)
}

/**
 * Code 103 uses the same payload shape as the pickup-point messages.
 */
fun MyApplication.trip(json: String) {
    val t: Type = object : TypeToken<Resp<OrderUpAddressBean>>() {}.type
    val oudb: OrderUpAddressBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderUpAddressBean
    EventBus.getDefault().post(oudb)
}

/**
 * 订单行驶
 */
fun MyApplication.runOrder(json: String) {
    val t: Type = object : TypeToken<Resp<OrderRunBean>>() {}.type
    val oudb: OrderRunBean = (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderRunBean
    EventBus.getDefault().post(oudb)
}

fun MyApplication.arriveAddrOrder(json: String) {
    val t: Type = object : TypeToken<Resp<OrderUpAddressBean>>() {}.type
    val oudb: OrderUpAddressBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderUpAddressBean
    EventBus.getDefault().post(oudb)
}

/**
 * 订单行驶有公里数
 */
fun MyApplication.runOrderKmTime(json: String) {
    val t: Type = object : TypeToken<Resp<OrderKmTime>>() {}.type
    val oudb: OrderKmTime = (Gson().fromJson<Any>(json, t) as Resp<*>).data as OrderKmTime
    EventBus.getDefault().post(oudb)
}

/**
 * 更换驾驶员时推送
 */
fun MyApplication.changeDriver(json: String) {
    val t: Type = object : TypeToken<Resp<ChangeDriverBean>>() {}.type
    val oudb: ChangeDriverBean =
        (Gson().fromJson<Any>(json, t) as Resp<*>).data as ChangeDriverBean
    EventBus.getDefault().post(oudb)
}

/**
 * The payload is not read; a new empty UpdateAddressBean is posted as a plain signal.
 */
fun MyApplication.updateAddress(json: String) {
    EventBus.getDefault().post(UpdateAddressBean())

}


/**
 * 司机位置，仅在亮屏时推送
 */
fun MyApplication.driverLocation(json: String) {
    val t: Type = object : TypeToken<Resp<DriverLocationBean>>() {}.type
    // Parsing happens before the screen check, so malformed JSON throws even when the screen is
    // off.
    val resp = Gson().fromJson<Any>(json, t) as Resp<*>?
    val power = getSystemService(Context.POWER_SERVICE) as PowerManager
    val isScreenOn = power.isScreenOn
    // Positions that arrive while the screen is off are dropped, not queued.
    if (isScreenOn) {
        val oudb: DriverLocationBean = resp!!.data as DriverLocationBean
        EventBus.getDefault().post(oudb)
    }
}

/**
 * 订单被取消推送
 */
fun MyApplication.orderCancel(json: String) {
    val t: Type = object : TypeToken<Resp<CancelOrderBean>>() {}.type
    val oudb: CancelOrderBean = (Gson().fromJson<Any>(json, t) as Resp<*>).data as CancelOrderBean
    EventBus.getDefault().post(oudb)
}

/**
 * 发送心跳
 */
fun MyApplication.sendHeart() {
    // "code" is stored as the string "300", not a number.
    var jsoncode = hashMapOf<String, Any>()
    jsoncode["code"] = "300"

    val me = MMKV.defaultMMKV().decodeString(id)
    // No heartbeat is sent without a stored user id.
    if(me.isNullOrEmpty()){
        return
    }
    // A coordinate of exactly 0.0 is treated as not yet known, so nothing is sent until both lat
    // and lon are non-zero.
    if(MyApplication.lat==0.0||MyApplication.lon==0.0){
        return
    }
    var routerInfo = mutableMapOf<String,Any>()
    routerInfo["lat"] = MyApplication.lat
    routerInfo["lon"] = MyApplication.lon
    routerInfo["id"] = me
    // RouterInfo is serialized on its own and placed in the outer map as a string, so the body is
    // nested, e.g. {"code":"300","RouterInfo":"{\"lat\":30.1,\"lon\":120.2,\"id\":\"7\"}"}.
    val ri = com.alibaba.fastjson.JSONObject(routerInfo).toString()
    jsoncode["RouterInfo"] = ri
    // Published on the config's pingTopic entry; the topic string comes from toString().
    MqttManager.instance.publishMessage(
        networkConfigBean?.topics?.get("pingTopic").toString(),
        com.alibaba.fastjson.JSONObject(jsoncode).toString()
    )
}


/**
 * 退出当前账户
 */
fun MyApplication.thisLogout(isFinshMain: Boolean = true, next: () -> Unit) {
    // Disconnect runs in the background, while the key removals below run at once on the caller's
    // thread, without waiting for it to finish.
    Thread {
        MqttManager.instance.disconnect()
    }.start()
    MMKV.defaultMMKV().removeValueForKey(token)
    MMKV.defaultMMKV().removeValueForKey(id)
    MMKV.defaultMMKV().removeValueForKey(showId)
    MMKV.defaultMMKV().removeValueForKey(phone)
    MMKV.defaultMMKV().removeValueForKey(nickName)
    MMKV.defaultMMKV().removeValueForKey(avatar)
    MMKV.defaultMMKV().removeValueForKey(gender)
    MMKV.defaultMMKV().removeValueForKey(birthday)
    MMKV.defaultMMKV().removeValueForKey(realName)
    MMKV.defaultMMKV().removeValueForKey(idCard)
    MMKV.defaultMMKV().removeValueForKey(isLock)
    MMKV.defaultMMKV().removeValueForKey(easemobId)
    MMKV.defaultMMKV().removeValueForKey(createTime)
    MMKV.defaultMMKV().removeValueForKey(easemobPwd)
    MMKV.defaultMMKV().removeValueForKey(areaNo)
    MMKV.defaultMMKV().removeValueForKey(token)
    MMKV.defaultMMKV().removeValueForKey(balance)
    MMKV.defaultMMKV().removeValueForKey(isAuthentication)

    // closeBeforeAc runs after the stored account data is gone, and next is invoked last.
    closeBeforeAc(isFinshMain)
    next.invoke()
}


fun MyApplication.showOutDialog() {
    // The notice is shown on the UI thread because MQTT callbacks arrive on other threads.
    runOnUiThread(ShowOutDialogAction(this))
}

/**
 * 未登录时断开并重新建立 mqtt 连接
 */
fun MyApplication.relink() {
    // Acts only when no token is stored, i.e. when not logged in; it tears the client down and
    // rebuilds it through mqttConnect, which fetches the config first if it is missing.
    val me = MMKV.defaultMMKV().getString(token, "") ?: ""
    if (me.isEmpty()) {
        MqttManager.instance.disconnect()
        mqttConnect()
    }
}


/**
 * Passes the topic straight to the shared MqttManager instance.
 */
fun MyApplication.subscribe(routerId: String) {
    MqttManager.instance.subscribe(routerId)
}

/**
 * Passes the topic straight to the shared MqttManager instance for removal.
 */
fun MyApplication.removeTopic(routerId: String) {
    MqttManager.instance.removeTopic(routerId)
}
