/*
 * Carries one order id, which may be null, set at construction.
 */
package com.dalledor.passenger.models.event

class PayRefreshBean(var orderId:String? ) {//支付结果刷新
}
