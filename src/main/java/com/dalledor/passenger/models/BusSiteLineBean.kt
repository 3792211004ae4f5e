/*
 * Links a station name and line name to its lines and per-stop bus data.
 */
package com.dalledor.passenger.models

class BusSiteLineBean {

    var stationName : String? = null
    var lineList : List<BusLineBean>? = null
    var lineName : String? = null
    var busList : List<BusSiteBean>? = null
}
