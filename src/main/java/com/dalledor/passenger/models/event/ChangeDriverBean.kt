/*
 * Holds an order id, a nullable state and a message, with strings starting empty.
 */
package com.dalledor.passenger.models.event

//改派订单
class ChangeDriverBean() {
    var orderId: String? = ""
    var state: Int? = null
    var message: String? = ""
}
