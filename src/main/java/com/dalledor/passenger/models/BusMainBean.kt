/*
 * Holds a response with a numeric type, station-line groups, one annex station with string
 * coordinates, and a message.
 */
package com.dalledor.passenger.models

class BusMainBean {

    var type : Int? = null
    var list : List<BusSiteLineBean>? = null
    var annexStation : Station? = null
    var message : String? = ""

    class Station {
        var id : String? = null
        var name : String? = null
        var lon : String? = null
        var lat : String? = null
    }
}
