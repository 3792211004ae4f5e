/*
 * Holds nullable status, type and week2 values for a missed-trip notice.
 */
package com.dalledor.passenger.models

/**
 * 爽约过一单的提示
 */
class TipsBean {
    var status: Int? = null
    var week2: String? = null
    var type: Int? = null
}
