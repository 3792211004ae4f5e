/*
 * Plain holder of nullable bus values, every field starting as null.
 */
package com.dalledor.passenger.models

class BusBean {

    var distance: Double? = null
    var index: Int? = null
    var minute: Int? = null
    var buglat: String? = null
    var buslon: String? = null
    var busName: String? = null

}
