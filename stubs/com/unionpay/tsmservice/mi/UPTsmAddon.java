// Stand-in for the UnionPay TSM add-on (com.unionpay.tsmservice.mi; vendor jar, not served): only the two static members the app's own UPTsmAddon$1.java calls.
package com.unionpay.tsmservice.mi;

/**
 * There is no UnionPay TSM service to bind to here, so the two actions that UPTsmAddon$1 runs for
 * message codes 0 and 1 have nothing to do. (This class must have no anonymous inner class: its
 * name UPTsmAddon$1 belongs to the app's file.)
 */
public class UPTsmAddon {
    static void access$4100() {
    }

    static void access$4600() {
    }
}
