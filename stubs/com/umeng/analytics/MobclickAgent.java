// Stand-in for Umeng analytics (com.umeng.analytics; native .so, network, VerifyError on JDK 17): only the members this app calls. It collects nothing.
package com.umeng.analytics;

public final class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
