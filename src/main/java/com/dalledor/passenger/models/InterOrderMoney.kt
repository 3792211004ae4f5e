/*
 * Holds one order's money breakdown: amounts before coupons as Double, coupon and refund figures
 * as String, plus payment, charter and cancel details.
 */
package com.dalledor.passenger.models

import java.io.Serializable

/**
 * Java serialization of an instance only succeeds if every OrderCouponBean in a non-null
 * listCouponDetail is serializable too.
 */
class InterOrderMoney : Serializable{

    //乘次数量
    var count: Int = 0

    var id: String = ""

    //创建时间
    var createTime: Long = 0

    //订单号
    var orderNo: String = ""

    //优惠券详情
    var listCouponDetail: List<OrderCouponBean>? = null

    //支付方式
    var payType: Int = 0

    //包车状态
    var isCharter: Int = 0

    //站点金额（添加优惠券前）
    var routerMoney: Double = 0.toDouble()

    //座位费（添加优惠券前）
    var seatMoney: Double = 0.toDouble()

    //总金额（添加优惠券前）
    var totalMoney: Double = 0.toDouble()

    //退款提示
    var refundMoney = "0"

    //退款编号（审核）
    var refundNo: String = ""

    //取消金额
    var cancelMoney :String= ""

    //取消交易号
    var tradeNo: String = ""

    //优惠总金额
    var couponAllMoney = "0.00"

    //优惠后总金额
    var afterCouponAllMoney = "0.00"


}
