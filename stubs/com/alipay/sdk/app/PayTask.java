// Stand-in for the Alipay SDK (com.alipay.sdk.app; payment app, not rebuilt): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays nothing: payV2 answers at once that the user cancelled (resultStatus "6001"), unless a test
 * has put another answer in {@link #testResult}.
 */
public class PayTask {
    /** Test-only: when set, payV2 returns a copy of this map instead of the cancelled answer. */
    public static volatile Map<String, String> testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> preset = testResult;
        if (preset != null) {
            return new HashMap<>(preset);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }
}
