/*
 * Mutable result holder whose state starts at -1 until a value is assigned.
 */
package com.dalledor.passenger.models

class OrderUpAddressBean {
    var state = -1
    var message: String = ""
    var orderId: String = ""
}
