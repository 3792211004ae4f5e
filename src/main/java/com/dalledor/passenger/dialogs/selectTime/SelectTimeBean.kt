/*
 * One picker entry; toString returns showStr, so a wheel displays the label rather than data.
 */
package com.dalledor.passenger.dialogs.selectTime

class SelectTimeBean {
    enum class SelectTimeType{
        Day,
        Hour,
        Minute
    }

    var type = SelectTimeType.Day
    var isThis = false
    var data = ""
    var showStr = ""

    override fun toString(): String {
        return showStr
    }
}
