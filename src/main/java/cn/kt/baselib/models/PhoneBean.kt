/*
 * Pairs a phone type with an optional number; hidePhone applies the hidePhone extension on each
 * read and yields null when no number is set.
 */
package cn.kt.baselib.models

import cn.kt.baselib.utils.hidePhone

class PhoneBean {
    var type :PhoneTypeEnum? = null
    var loginPhone : String? = null

    constructor(type: PhoneTypeEnum?, loginPhone: String?) {
        this.type = type
        this.loginPhone = loginPhone
    }

    constructor(type: PhoneTypeEnum?) {
        this.type = type
    }
    val hidePhone : String?
        get() = loginPhone?.hidePhone()


}
