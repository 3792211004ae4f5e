/*
 * Plain holder for a line's string fields, all defaulting to empty.
 */
package com.dalledor.passenger.models

class LineInfoBean {
    var code: String = ""
    var name: String = ""
    var list: String = ""
    var firstWord: String = ""
    var id: String = ""
    var cityId: String = ""
}
