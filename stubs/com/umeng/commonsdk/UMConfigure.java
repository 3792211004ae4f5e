// Stand-in for Umeng common SDK (com.umeng.commonsdk; native .so, network at init, VerifyError on JDK 17): only the members this app calls. It keeps the settings and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean initialized;
    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        UMConfigure.initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        UMConfigure.logEnabled = enabled;
    }
}
