/*
 * Holds a message, a state code defaulting to -1, and an order id.
 */
package com.dalledor.passenger.models

class InterOrderUpAddressBean {
    var message = ""
    var state = -1
    var orderId: String = ""
}
