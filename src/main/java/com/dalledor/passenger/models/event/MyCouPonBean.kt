package com.dalledor.passenger.models.event

/**
 * Has no fields because the class itself is the signal.
 */
class MyCouPonBean {//我的优惠券 界面刷新优惠券
}
