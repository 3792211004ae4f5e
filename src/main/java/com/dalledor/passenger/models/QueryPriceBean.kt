/*
 * Price quote for one vehicle type, with fields that start empty or null, plus a derived
 * arriveTime that adds trip and driver minutes to the time held by CreateOrderUtils.
 */
package com.dalledor.passenger.models

import com.dalledor.passenger.utils.createOrder.CreateOrderUtils

import java.text.SimpleDateFormat
import java.util.Calendar

class QueryPriceBean {
    var price: String? = ""
    var isSelect: Boolean = false
    var carTypeId: String? = ""
    var carTypeName: String = ""
    var picture: String = ""
    var couponList: List<CouponInfoBean>? = null
    var distance: String? = ""
    var duration: String? = ""
    var steps:String? = null
    var strategy:String? = ""
    var tolls:String? = ""
    var toll_distance:String? = ""
    var restriction:String? = ""
    var traffic_lights:String? = ""
    var priceRuleId: String? = ""
    var minDistance: String? = ""
    var driverArriveTime: String? = ""
    var afterDiscountAmount: String? = ""
    var discountAmount: String? = ""

    /**
     * Recomputed on each read from the shared CreateOrderUtils time, so it follows any later
     * change to that time.
     */
    val arriveTime: String
        get() {
            val time = CreateOrderUtils.get().time
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time?.time)
            val instance = Calendar.getInstance()
            instance.time = date
            // A null or empty duration or driverArriveTime counts as 0 minutes; a non-integer string such
            // as "12.5" throws NumberFormatException.
            val time1 = if (!duration.isNullOrEmpty()) Integer.parseInt(duration) else 0
            val time2 = if (!driverArriveTime.isNullOrEmpty()) Integer.parseInt(driverArriveTime

            ) else 0
            // Example: a base of 23:50 with duration 15 and driverArriveTime 5 adds 20 minutes,
            // and Calendar rolls into the next day at 00:10.
            instance.add(Calendar.MINUTE, time1 + time2)

            val mm = instance.get(Calendar.MINUTE)
            val hh = instance.get(Calendar.HOUR_OF_DAY)
            // Calendar.MONTH is zero-based, so 1 is added for display.
            val MM = instance[Calendar.MONTH] + 1
            val DD = instance[Calendar.DAY_OF_MONTH]
            val TimeApp: String
            // The month-and-day prefix appears only when a time exists and its isThis is false;
            // otherwise only the zero-padded hour and minute are shown, and both forms start with
            // a space.
            if (time != null && !time.isThis) {
                TimeApp = " " + MM + "月" + DD + "日 " + (if (hh < 10) "0$hh" else hh) + ":" + if (mm < 10) "0$mm" else mm
            } else {

                TimeApp = " " + (if (hh < 10) "0$hh" else hh) + ":" + if (mm < 10) "0$mm" else mm

            }
            return TimeApp
        }

}
