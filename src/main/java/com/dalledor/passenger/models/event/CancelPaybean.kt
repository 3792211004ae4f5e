package com.dalledor.passenger.models.event

/**
 * Has no fields because the class itself is the signal.
 */
class CancelPaybean() {//取消支付 刷新首页
}
