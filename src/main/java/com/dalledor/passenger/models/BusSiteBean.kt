/*
 * Describes a bus stop with its coordinates as strings and the buses heading to it. It can report
 * the two arriving soonest.
 */
package com.dalledor.passenger.models

class BusSiteBean {

    var id : Int? = null
    var name : String? = null
    var lon : String? = null
    var lat : String? = null
    var bus : List<BusBean>? = null

    /**
     * Scans once for the two buses with the smallest minute, counting a null minute as 0, and
     * passes them to next synchronously. For example, minutes 5, 3, 4 give bus1=3 and bus2=4. An
     * empty or null list passes (null, null), and a single bus passes (bus, null).
     */
    fun getBus(next: (BusBean?, BusBean?) -> Unit) {
        var bus1: BusBean? = null
        var bus2: BusBean? = null
        this.bus?.forEachIndexed { index, busBean ->
            when (index) {
                0 -> {
                    bus1 = busBean
                }
                1 -> {
                    if ((bus1?.minute ?: 0) <= (busBean.minute ?: 0)) {
                        bus2 = busBean
                    } else {
                        bus2 = bus1
                        bus1 = busBean
                    }
                }
                else -> {
                    if ((bus1?.minute ?: 0) <= (busBean.minute ?: 0)) {
                        if ((bus2?.minute
                                        ?: 0) > (busBean.minute ?: 0)
                        ) bus2 = busBean
                    } else {
                        bus2 = bus1
                        bus1 = busBean
                    }
                }
            }
        }
        next(bus1, bus2)
    }
}
