/*
 * Holds ordering-state flags and order data; it is open, so subclasses may extend it.
 */
package com.dalledor.passenger.models

open class IsOrderingBean {
    var ordering: Boolean? = false
    var orderingInner: Boolean? = false
    var orderingInter: Boolean? = false
    var orderInnerOT: OrderInfoBean? = null
    var listOrder: List<OrderInfoBean>? = null
}
