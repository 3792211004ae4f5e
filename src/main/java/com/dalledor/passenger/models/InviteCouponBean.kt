/*
 * Holds whether an activity is running and its coupon list, both nullable.
 */
package com.dalledor.passenger.models

class InviteCouponBean {
    //是否活动中
    var activity: Boolean? = false

    //优惠券
    var coupon: List<CouponInfoBean>? = null
}
