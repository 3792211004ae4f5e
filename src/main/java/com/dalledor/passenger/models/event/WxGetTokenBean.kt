/*
 * Copies the constructor's code into a mutable property through init.
 */
package com.dalledor.passenger.models.event

class WxGetTokenBean(code:String) {
    var code=""
    init {
        this.code=code
    }
}
