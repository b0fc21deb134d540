// Stand-in for ByteDance AppLog's UriConfig (where events would be reported; nothing is sent).
package com.bytedance.applog;

public class UriConfig {
    private UriConfig() {
    }

    public static UriConfig createByDomain(String domain, String[] reportUrls) {
        return new UriConfig();
    }
}
