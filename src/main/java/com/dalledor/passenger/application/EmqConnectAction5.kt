/*
 * A no-argument callback object whose invoke simply delegates to perform.
 */
package com.dalledor.passenger.application

object EmqConnectAction5 : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {}
}
