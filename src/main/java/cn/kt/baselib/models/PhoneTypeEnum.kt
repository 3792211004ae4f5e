package cn.kt.baselib.models

/**
 * Picks which party a PhoneBean number belongs to.
 */
enum class PhoneTypeEnum {
    SERVICE_PHONE, //平台客服
    DRIVER_PHONE,//司机
    PASSENGER_PHONE,//乘客
    OTHER_PHONE//其他的
}
