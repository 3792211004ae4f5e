/*
 * Holds distance, time and price as text, each starting empty.
 */
package com.dalledor.passenger.models

class OrderKmTime {

    var distance = ""
    var time = ""
    var price = ""
}
