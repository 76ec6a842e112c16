package com.bytedance.sdk.openadsdk.mediation.custom;

/**
 * Stand-in of the TT mediation SDK's MediationCustomInitConfig (not the SDK's code): what the
 * mediation hands a custom network's init loader, here the network's app id.
 */
public class MediationCustomInitConfig {
    private final String appId;

    public MediationCustomInitConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
