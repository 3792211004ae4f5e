/*
 * Wraps a nullable coupon list with number and size counters that default to zero.
 */
package com.dalledor.passenger.models

class CouponInfoListBean {
    var content: List<CouponInfoBean>? = null
    var number = 0
    var size = 0
}
