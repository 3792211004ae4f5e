// Stand-in for the Umeng push helper (com.umeng.message.PushHelper; in no served artifact, and push needs network): only the members this app calls.
package com.umeng.message;

import android.content.Context;

/**
 * Push registration needs Umeng's servers, which are out of reach here, so init obtains no device
 * token and never calls the DeviceTokenInterface.
 */
public final class PushHelper {
    private static boolean preInitialized;
    private static DeviceTokenInterface deviceTokenInterface;

    private PushHelper() {
    }

    public static void preInit(Context context) {
        preInitialized = true;
    }

    public static void init(Context context, DeviceTokenInterface callback) {
        deviceTokenInterface = callback;
    }
}
