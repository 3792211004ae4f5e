/*
 * Holds an order id, state and message; state starts null.
 */
package com.dalledor.passenger.models.event

class CancelOrderBean() {
    var orderId: String? = ""
    var state: Int? = null
    var message: String? = ""
}
