/*
 * Mutable order record whose id, time, distance, coordinates and price default to empty or zero.
 */
package com.dalledor.passenger.models

class OrderRunBean {

    var orderId: String = ""
    var orderTime: String = ""
    var orderKm: String = ""
    var lat: Double = 0.0
    var lon: Double = 0.0
    var price: String = ""


}
