/*
 * Carries the result message of a UnionPay payment, starting as empty text.
 */
package com.dalledor.passenger.models

/** * 银联支付 返回状态 */
class UnionPayResultBean {
    var resultMsg: String? = ""
}
