/*
 * Holds one page of InvoiceBean results, with every field nullable.
 */
package com.dalledor.passenger.models

class InvoiceListBean {
    var isLastPage: Boolean? = null
    var dataSize: Int? = null
    var data: List<InvoiceBean>? = null
}
