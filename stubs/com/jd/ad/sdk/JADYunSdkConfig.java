package com.jd.ad.sdk;

/**
 * Stand-in of the JD SDK's start config (not JD's code): holds the app id set on its builder.
 */
public class JADYunSdkConfig {
    private final String appId;

    private JADYunSdkConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public JADYunSdkConfig build() {
            return new JADYunSdkConfig(appId);
        }
    }
}
