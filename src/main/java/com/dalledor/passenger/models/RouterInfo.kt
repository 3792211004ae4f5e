/*
 * Serializable route record holding driver, vehicle and seat data, whose seatList derives display
 * rows with a bottom label for each seat from its state, edit flag and price.
 */
package com.dalledor.passenger.models

import java.io.Serializable
import kotlin.math.abs

class RouterInfo :Serializable{
    var id = ""
    var lineId = ""
    var describeRouter:Void? = null
    var describeRelation:Void? = null
    var shortName:Void? = null
    var showColor:Void? = null
    var ridingTime = -1L
    var driverName = ""
    var phone = ""
    var avatar = ""
    var interServerType = -1
    var vehicleNo = ""
    var model = ""
    var color = ""
    var seat = ""
    var remainSeat = ""
    var specialLabel = ""
    var seatDescribe:List<List<SeatDataBean>>? = null
    var seatDescribeRelation:Void? = null

    var basePrice = -1.0
    var startCityCode = ""
    var endCityCode = ""
    var cityId = ""

    /**
     * Builds fresh outer and inner lists on each read but changes the same SeatDataBean objects
     * that seatDescribe holds; a null seatDescribe yields an empty list.
     */
    val seatList: List<List<SeatDataBean>>
        get() {
            val seatData = ArrayList<List<SeatDataBean>>()
            seatDescribe?.forEach {
                val temp = ArrayList<SeatDataBean>()
                it.forEach {
                    it.setData(it.seat, it.state)
                    // Seats in state 9 get an empty label.
                    if (it.state == 9) {
                        it.bootomText = ""
                    } else {
                        // An edit of 0 labels an increase and 1 a decrease, with abs dropping the
                        // sign so a price of -5 shows as 5; any other edit shows basePrice, which
                        // reads -1.0 until set.
                        it.bootomText = if (it.edit == 0) "增加 ${abs(it.price)} 元" else if (it.edit == 1) "减少 ${abs(it.price)}元" else "基础价 $basePrice 元"
                    }
                    temp.add(it)
                }
                seatData.add(temp)
            }
            return seatData
        }


}
