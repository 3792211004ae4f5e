/*
 * One coupon applied to an order, Serializable so a list of them can be passed in fragment
 * arguments.
 */
package com.dalledor.passenger.models

import java.io.Serializable

/**
 * 订单使用的优惠券记录
 */
class OrderCouponBean : Serializable {
    var recordId: String = ""                     //优惠券记录id
    var couponType: String? = ""                  //1-4 优惠券类型
    var couponTitle: String? = ""                 //优惠券名称
    var actualPreferenceAmount: Double? = null    //实际优惠金额
}
