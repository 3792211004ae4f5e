package com.dalledor.passenger.models.event

/**
 * 一键领取：type 为领券页当前的页签下标。
 */
class GetCouponBean(var type: Int)
