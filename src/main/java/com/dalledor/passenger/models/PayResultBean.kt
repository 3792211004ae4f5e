/*
 * Mutable payment-result holder of nullable string fields, each starting as an empty string rather
 * than null.
 */
package com.dalledor.passenger.models

class PayResultBean {
    var appid: String? = ""
    var codeUrl: String? = ""
    var noncestr: String? = ""
    var orderInfo: String? = ""
    var packageStr: String? = ""
    var partnerid: String? = ""
    var prepayid: String? = ""
    var timestamp: String? = ""
    var sign: String? = ""
    var signType: String? = ""
    var appPayRequest: String? = ""
    var payType: String? = ""
    var msg: String? = ""
    var payMoney: String? = ""
    /**
     * The only non-nullable field, false unless set.
     */
    var is0Pay = false
}
