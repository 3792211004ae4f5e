// Stand-in for the UnionPay payment plugin (com.unionpay; vendor jar + native .so, payment app, not rebuilt): only the members this app calls.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/** The UnionPay app is absent, so startPay opens nothing and pays nothing. */
public final class UPPayAssistEx {
    private UPPayAssistEx() {
    }

    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.w("UPPayAssistEx", "UnionPay is not available; order " + orderInfo + " was not paid");
    }
}
