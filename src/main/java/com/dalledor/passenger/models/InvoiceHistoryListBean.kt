/*
 * Holds one page of invoice history records with a last-page flag.
 */
package com.dalledor.passenger.models

import java.util.ArrayList

class InvoiceHistoryListBean {
    var isLastPage: Boolean = false
    var dataSize: Int = 0
    var data: ArrayList<InvoiceHistoryBean>? = null
}
