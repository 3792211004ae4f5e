// Stand-in for the China UMS pay plugin (com.chinaums.pppay.unify; vendor AAR, payment app, not rebuilt): only the members this app calls.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Pays nothing: sendPayRequest answers the listener on the main Looper with result code
 * {@value #NOT_PAID_CODE} and a JSON resultInfo whose resultMsg says the payment was cancelled,
 * unless a test has set {@link #testResultCode} (and {@link #testResultInfo}); the app counts only
 * "0000" as paid.
 */
public final class UnifyPayPlugin {
    static final String NOT_PAID_CODE = "1000";

    /** Test-only: when set, sendPayRequest answers with this code and testResultInfo. */
    public static volatile String testResultCode;
    /** Test-only: the resultInfo sent with testResultCode. */
    public static volatile String testResultInfo;

    private static UnifyPayPlugin instance;

    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        final String code;
        final String info;
        if (testResultCode != null) {
            code = testResultCode;
            info = testResultInfo;
        } else {
            code = NOT_PAID_CODE;
            info = "{\"resultCode\":\"" + NOT_PAID_CODE + "\",\"resultMsg\":\"payment cancelled\"}";
        }
        final UnifyPayListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onResult(code, info));
        }
    }
}
