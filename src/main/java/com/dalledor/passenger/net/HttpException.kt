/*
 * Exception carrying an integer code with either a wrapped cause or a message.
 */
package com.dalledor.passenger.net

class HttpException : Exception {
    var code: Int = 0
    var msg: String? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    /**
     * Exception's own message stays null here; the text is only in msg.
     */
    constructor(code: Int, msg: String) {
        this.code = code
        this.msg = msg
    }
}
