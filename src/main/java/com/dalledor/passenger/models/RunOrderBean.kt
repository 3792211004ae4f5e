/*
 * Holds one ride order as a serializable set of mutable properties, most with placeholder defaults
 * such as -1, an empty string, 0 or null. setData refreshes an existing instance in place by
 * copying every property from another one. The remaining members derive values from the stored
 * fields: a numeric rating from the star text, a time 30 minutes after endTime, map coordinates
 * for both ends of the trip, and which driver number to show.
 */
package com.dalledor.passenger.models

import com.amap.api.maps.model.LatLng

import java.io.Serializable

/**
 * 订单详情
 */
open class RunOrderBean : Serializable {

    /**
     * Defaults mark a value as not yet filled: strings start empty, numeric codes and times start
     * at -1, and a few newer fields start as null.
     */
    var id = ""                                   //订单id
    var orderNo = ""                              //订单号
    var state = 9                                 //订单状态
    var carTypeId = ""                            //车型ID
    var couponId = ""                             //优惠券id
    /**
     * Unlike the other money strings, this one defaults to "0.00" rather than empty, so it reads
     * as a zero amount before any data arrives.
     */
    var couponMoney = "0.00"
    var payMoney = ""                             //支付金额
    var money = ""                                //预估费用
    var updatePayoneyReason = ""                  //更改金额原因
    var cancelMoney = ""                          //取消后剩余支付金额（元）
    var refundMoney = ""                          //退款金额（元）
    var refundNo = ""                             //退款单号
    /**
     * The time fields are Long values with -1 as "unset". Only endTime's unit is fixed by this
     * class: getDriverPhoneTime adds milliseconds to it.
     */
    var createTime = -1L                          //订单创建时间
    var matchTime = -1L                           //司机接单时间
    var linkman = ""                              //联系人
    var linkphone = ""                            //联系人电话
    var ridingNum = -1
    var ridingTime = -1L                          //搭乘时间
    var depAddress = ""                            //出发地地址
    /**
     * The -1.0 defaults are ordinary numbers to getStartLatLng and getEndLatLng, so an unfilled
     * order yields the point (-1.0, -1.0) rather than an error.
     */
    var depLon = -1.0                              //出发地经度
    var depLat = -1.0                              //出发地纬度
    var isDepPoint = -1                            //出发地是否为定位点 0 关闭  1 开启
    var destAddress = ""                           //目的地地址
    var destLon = -1.0                             //目的地经度
    var destLat = -1.0                             //目的地纬度
    var isDestPoint = -1                           //目的地是否为定位点 0 关闭  1 开启
    var payType = -1                               //支付方式
    var isEvaluate = -1                            //0 未评价  1已评价

    var waitTime = -1L                //司机接单时刻（出发时刻）
    var waitTimeDriver = -1L           //司机到达上车点
    var onCarTime = -1L                           //乘客上车时刻
    var beginTravelTime = -1L                     //服务开始时刻
    var endTravelTime = -1L                       //结束行程时间
    var reason = ""                               //取消订单原因
    var reasonMark = ""                           //取消订单备注
    var isPlatform = -1                           //是否是平台取消
    var mark = ""                                 //订单标记
    var tradeNo = ""                              //交易号
    var genderSpecific = ""                       //0 不限  1男司机 2女司机
    var secretPhone = ""                          //虚拟手机号码
    var isInvoice = -1                            //是否开具发票 1 开具发票 0未开具
    var startFee = ""                              //起步价
    var orderKm = ""                              //超出起步价的公里数
    var orderFee = ""                             //公里费用
    var orderTimeMin = ""                         //超出起步价的时常
    var orderTimeFee = ""                         //时长费用（元）
    var orderWaitMin = ""                         //超出等待免费的时长
    var orderWaitFee = ""                         //等待费用 （元）
    var orderLongKm = ""                          //远程调度超过距离(订单没有远程调整超出距离不返回)单位：公里
    var orderLongFee = ""                         //远程调度费用
    var orderNightKmFee = ""                      //夜间公里费
    var orderNightTimeFee = ""                    //夜间时长费
    var isAppointmentOrder = -1                    //0 即时单 1 预约单
    var toDepTime = -1L                            //预约单：预约时间
    var refundState = -1                           //退单标记 0 正常消费 1退单
    var cityId = ""                                //城市id
    var serviceFee = ""                            //获得的服务费用
    var priceRuleId = ""                           //计价规则id
    var checkouTime = -1L                          //到达时刻
    var invoiceId = ""                             //开发票id
    var passengerName = ""                         //乘客姓名
    /**
     * Unlike the other phone fields, this is a Long, so leading zeros or symbols cannot be kept.
     */
    var passengerPhone = -1L                       //乘客联系方式?
    var driverNickName = ""                       //司机名字
    var phone = ""                           //司机电话
    var vehicleNo = ""                             //车牌号
    var fareType = ""                           //乘车方式 0 拼车 1 顺风车
    var vehicleColor = ""                          //颜色
    var vehicleModel = ""                          //车型
    var amapSid = ""                              //高德服务标识
    var amapTid = ""                              //高德终端标识
    var amapTrid = ""                             //高德轨迹标识
    var driverOrderSum = ""                      //司机接单量
    var driverAvatar = ""                         //司机头像
    var passengerRole = ""                      //乘客角色 1乘客 2同行人
    var orderStartFeeInfo = ""                    //起步价距离时间信息
    /**
     * These two minute counts default to 0 rather than -1, so "unset" and "zero minutes" look the
     * same.
     */
    var driverArriveOutTimeAutoCancelMin = 0        //司机出发后自动取消订单的时间（分钟）
    var orderWaitFreeMin = 0                       //等待费用免费对应的时长
    /**
     * Defaults to 0 rather than -1, so getDriverPhoneTime on an unfilled order returns 1,800,000.
     */
    var endTime = 0L                                 //订单结束时间
    /**
     * Kept as the Chinese star text and turned into a number only by getRating.
     */
    var starRating: String? = null                      //一颗星,乘客评分
    var evaluationContent: String? = null               //评价内容，乘客评论
    /**
     * setData shares this list reference, not a copy of it.
     */
    var record: MutableList<OrderCouponBean>? = null         //优惠券记录列表
    var refundReason = ""                               //拒绝退款原因
    var useCarType: Int? = null                           //1:上车点用车 2:目的地用车
    var linkMan: String? = null                           //联系人称呼
    var linkPhone: String? = null                          //联系人电话
    var linkSecretPhone: String? = null                          //联系人AX电话
    var cityCode: String? = null                          //城市编码


    /**
     * Maps the star text for one to ten stars onto 1f through 10f, reading starRating unless
     * another string is passed. Null and any unmatched text fall to the else branch and give 1f,
     * so a missing rating shows the same as one star. For example, "三颗星" gives 3f, and null gives
     * 1f.
     */
    fun getRating(rating: String? = starRating): Float = when (rating) {
        "一颗星" -> 1f
        "二颗星" -> 2f
        "三颗星" -> 3f
        "四颗星" -> 4f
        "五颗星" -> 5f
        "六颗星" -> 6f
        "七颗星" -> 7f
        "八颗星" -> 8f
        "九颗星" -> 9f
        "十颗星" -> 10f
        else -> 1f
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 fits in an Int and is widened to Long when added. For example, an
     * endTime of 1,000,000 returns 2,800,000.
     */
    fun getDriverPhoneTime(): Long {
        return this.endTime + 30 * 60 * 1000
    }

    /**
     * Copies each property of bean into this object and returns true. A null bean returns false
     * and changes nothing. No assignment reads a field written earlier in the method, so their
     * order does not matter. A property added to the class stays at its default here unless a
     * matching line is added.
     */
    fun setData(bean: RunOrderBean?): Boolean {
        if (bean == null) return false

        this.id = bean.id
        this.orderNo = bean.orderNo
        this.state = bean.state
        this.carTypeId = bean.carTypeId
        this.couponId = bean.couponId
        this.couponMoney = bean.couponMoney
        this.payMoney = bean.payMoney
        this.money = bean.money
        this.updatePayoneyReason = bean.updatePayoneyReason
        this.cancelMoney = bean.cancelMoney
        this.refundMoney = bean.refundMoney
        this.refundNo = bean.refundNo
        this.createTime = bean.createTime
        this.matchTime = bean.matchTime
        this.linkman = bean.linkman
        this.linkphone = bean.linkphone
        this.ridingNum = bean.ridingNum
        this.ridingTime = bean.ridingTime
        this.depAddress = bean.depAddress
        this.depLon = bean.depLon
        this.depLat = bean.depLat
        this.isDepPoint = bean.isDepPoint
        this.destAddress = bean.destAddress
        this.destLon = bean.destLon
        this.destLat = bean.destLat
        this.isDestPoint = bean.isDestPoint
        this.payType = bean.payType
        this.isEvaluate = bean.isEvaluate
        this.waitTime = bean.waitTime
        this.waitTimeDriver = bean.waitTimeDriver
        this.onCarTime = bean.onCarTime
        this.beginTravelTime = bean.beginTravelTime
        this.endTravelTime = bean.endTravelTime
        this.reason = bean.reason
        this.reasonMark = bean.reasonMark
        this.isPlatform = bean.isPlatform
        this.mark = bean.mark
        this.tradeNo = bean.tradeNo
        this.genderSpecific = bean.genderSpecific
        this.secretPhone = bean.secretPhone
        this.isInvoice = bean.isInvoice
        this.startFee = bean.startFee
        this.orderKm = bean.orderKm
        this.orderFee = bean.orderFee
        this.orderTimeMin = bean.orderTimeMin
        this.orderTimeFee = bean.orderTimeFee
        this.orderWaitMin = bean.orderWaitMin
        this.orderWaitFee = bean.orderWaitFee
        this.orderLongKm = bean.orderLongKm
        this.orderLongFee = bean.orderLongFee
        this.orderNightKmFee = bean.orderNightKmFee
        this.orderNightTimeFee = bean.orderNightTimeFee
        this.isAppointmentOrder = bean.isAppointmentOrder
        this.toDepTime = bean.toDepTime
        this.refundState = bean.refundState
        this.cityId = bean.cityId
        this.serviceFee = bean.serviceFee
        this.priceRuleId = bean.priceRuleId
        this.checkouTime = bean.checkouTime
        this.invoiceId = bean.invoiceId
        this.passengerName = bean.passengerName
        this.passengerPhone = bean.passengerPhone
        this.driverNickName = bean.driverNickName
        this.vehicleNo = bean.vehicleNo
        this.vehicleColor = bean.vehicleColor
        this.vehicleModel = bean.vehicleModel
        this.amapSid = bean.amapSid
        this.amapTid = bean.amapTid
        this.amapTrid = bean.amapTrid
        this.driverOrderSum = bean.driverOrderSum
        this.driverAvatar = bean.driverAvatar
        this.passengerRole = bean.passengerRole
        this.orderStartFeeInfo = bean.orderStartFeeInfo
        this.driverArriveOutTimeAutoCancelMin = bean.driverArriveOutTimeAutoCancelMin
        this.orderWaitFreeMin = bean.orderWaitFreeMin
        this.phone = bean.phone
        this.endTime = bean.endTime
        this.starRating = bean.starRating  //一颗星
        this.evaluationContent = bean.evaluationContent
        // Both objects now hold the same list, so adding or removing coupons through one is seen
        // through the other.
        this.record = bean.record
        this.refundReason = bean.refundReason
        this.useCarType = bean.useCarType
        this.linkMan = bean.linkMan
        this.linkPhone = bean.linkPhone

        this.linkSecretPhone = bean.linkSecretPhone

        this.cityCode = bean.cityCode
        this.fareType = bean.fareType

        return true
    }

    /**
     * The LatLng constructor takes latitude first, so depLat comes before depLon. A new LatLng is
     * built on every call.
     */
    fun getStartLatLng(): LatLng = LatLng(this.depLat, this.depLon)

    /**
     * Same order as getStartLatLng: destLat is passed as latitude and destLon as longitude.
     */
    fun getEndLatLng(): LatLng = LatLng(this.destLat, this.destLon)

    /**
     * A Kotlin property named startLatLng would get a JVM getter named getStartLatLng(), which
     * clashes with the function above. Renaming the getter to startLatLng() removes the clash.
     * Java callers call startLatLng(), and Kotlin callers use the property.
     */
    @get:JvmName("startLatLng") val startLatLng: LatLng get() = getStartLatLng()
    @get:JvmName("endLatLng") val endLatLng: LatLng get() = getEndLatLng()

    /**
     * Prefers the virtual number and returns the driver's real phone only when secretPhone is
     * empty. For example, secretPhone "" and phone "138…" return "138…". Any non-empty secretPhone
     * wins, even if phone is empty.
     */
    fun getPhoneDriver(): String = if (this.secretPhone.isEmpty()) this.phone else this.secretPhone
}
