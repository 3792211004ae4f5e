/*
 * Holds a single order's full record as mutable, nullable properties: addresses and coordinates,
 * timestamps, driver and vehicle details, payment and refund amounts, and a set of fee components.
 * Implementing Serializable lets an instance be written and read through Java object
 * serialization, which needs every field type to be serializable, as String, Long, Int and Double
 * are. Being open, the class may be extended, and subclasses inherit all these properties.
 */
package com.dalledor.passenger.models

import java.io.Serializable

open class OrderInfoBean : Serializable {
    var amapSid: String? = null
    var amapTid: String? = null
    var amapTrid: String? = null
    var beginTravelTime: Long? = null
    /**
     * Some amounts, such as this one, routerMoney, seatMoney and totalMoney, are held as String,
     * while money, payMoney and couponMoney are Double, so any sum across them needs conversion
     * first.
     */
    var cancelMoney: String? = null
    var cancelTime: Long? = null
    var carType: String? = null
    var carTypeId: String? = null
    var checkouTime: Long? = null
    var cityId: String? = null
    var count: Int? = null
    var couponId: String? = null
    var couponMoney: Double? = null
    var createTime: Long? = null
    var depAddress: String? = null
    var depCityName: String? = null
    var depLat: Double? = null
    var depLon: Double? = null
    var destAddress: String? = null
    var destCityName: String? = null
    var destLat: Double? = null
    var destLon: Double? = null
    var driverNickName: String? = null
    var driverPhone: String? = null
    var endTravelTime: Long? = null
    var genderSpecific: String? = null  // 指定接单性别
    var hotline: String? = null
    var invoiceId: String? = null
    /**
     * Flag-like fields are Int rather than Boolean, and null means the value was never set, which
     * callers must handle apart from any number.
     */
    var isAppointmentOrder: Int? = null
    var isCharge: Int? = null
    var isDepPoint: Int? = null // 是否在站点上车
    var isDestPoint: Int? = null // 是否在站点下车
    var isEvaluate: Int? = null
    var isInvoice: Int? = null
    var isPlatform: Int? = null // 是否平台接单
    var linkman: String? = null
    var linkphone: String? = null
    var mark: String? = null
    var matchTime: Long? = null
    var money: Double? = null
    var onCarTime: Long? = null
    var orderKm: Double? = null
    var orderLongKm: Double? = null
    var orderNo: String? = null
    var orderTimeMin: Int? = null
    var orderWaitMin: Double? = null
    var passengerName: String? = null
    var passengerPhone: String? = null
    var payMoney: Double? = null
    var payType: Int? = null
    var priceRuleId: String? = null
    var reason: String? = null
    var reasonMark: String? = null
    var refundMoney: Double? = null
    var refundState: Int? = null
    var ridingNum: Int? = null
    var ridingTime: Long? = null
    var routerMoney: String? = null
    var seatIds: String? = null
    var seatMoney: String? = null
    var secretPhone: String? = null
    var serviceTime: String? = null
    var startFee: Double? = null
    var state: Int? = null
    var toDepTime: Long? = null
    var totalMoney: String? = null
    var tradeNo: String? = null
    var updatePayoneyReason: String? = null
    var vehicleColor: String? = null
    var vehicleModel: String? = null
    var vehicleNo: String? = null
    var waitTime: Long? = null
    var waitTimeDriver: Long? = null

    /**
     * Unlike the fields above, these start as an empty string or 0.0, so an unset fee reads as
     * zero; the types stay nullable, so null can still be assigned.
     */
    var id: String? = ""  // 订单id
    var orderFee: Double? = 0.0  // 里程费
    var orderTimeFee: Double? = 0.0  // 时长费
    var orderWaitFee: Double? = 0.0  // 等待费
    var orderLongFee: Double? = 0.0  // 空驶费
    var informationServiceFee: Double? = 0.0  // 信息服务费
    var additionalFee: Double? = 0.0  // 附加费
    var bonusFee: Double? = 0.0  // 奖励费
    var orderNightKmFee: Double? = 0.0  // 夜间里程费
    var orderNightTimeFee: Double? = 0.0  // 夜间时长费
    var serviceFee: Double? = 0.0  // 服务费
    var depAreaName: String? = ""  // 上车位置
    var destAreaName: String? = ""  // 终点位置
}
