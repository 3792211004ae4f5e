/*
 * Holds total and count as text plus a list of nested order summaries, with every field null until
 * assigned.
 */
package com.dalledor.passenger.models

class OrderListBean {

    var total: String? = null
    var count: String? = null
    var list: List<order>? = null

    class order {
        var id: String? = null
        var state: Int? = null
        var createTime: Long? = null
        var depAddress: String? = null
        var destAddress: String? = null
        /**
         * Here isAppointmentOrder and the amounts are text, unlike OrderInfoBean's Int and Double
         * fields.
         */
        var isAppointmentOrder: String? = null
        var money: String? = null
        var payMoney: String? = null
    }
}
