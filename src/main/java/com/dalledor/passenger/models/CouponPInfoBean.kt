/*
 * Holds a coupon package's price, buy count, detail lines, id, description and buy title as
 * mutable fields with defaults.
 */
package com.dalledor.passenger.models

class CouponPInfoBean {

    var packagePrice = 0.0

    var buyNumber = 0

    var packageName: Int = 0

    var titleDetails: List<String>? = null

    var sysCouponPackageId:String =""
    var packageDescription:String =""
    var buyTitle = "每日可购买"



}
