package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's start configuration (not TT's code): it only carries the
 * app id, set through its Builder.
 */
public class TTAdConfig {
    private final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
