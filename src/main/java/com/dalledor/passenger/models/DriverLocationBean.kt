/*
 * Four nullable location strings for a driver, each starting empty.
 */
package com.dalledor.passenger.models

class DriverLocationBean{
    var location1: String? = ""
    var location2: String? = ""
    var lon: String? = ""
    var lat: String? = ""
}
