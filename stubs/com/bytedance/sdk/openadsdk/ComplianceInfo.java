package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's compliance info of an ad (not TT's code): the advertised
 * app's name, version and developer.
 */
public class ComplianceInfo {
    private final String appName;
    private final String appVersion;
    private final String developerName;

    ComplianceInfo(String appName, String appVersion, String developerName) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developerName = developerName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloperName() {
        return developerName;
    }
}
