package com.qq.e.ads.nativ;

/**
 * Stand-in of the GDT SDK's app info of a native ad (not GDT's code): app name, version and
 * author, as the ad was built with.
 */
public class NativeUnifiedADAppMiitInfo {
    private final String appName;
    private final String versionName;
    private final String authorName;

    NativeUnifiedADAppMiitInfo(String appName, String versionName, String authorName) {
        this.appName = appName;
        this.versionName = versionName;
        this.authorName = authorName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAuthorName() {
        return authorName;
    }
}
