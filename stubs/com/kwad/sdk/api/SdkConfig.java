package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's init config (not KS's code): the app id and the switches the app sets,
 * put together by its Builder.
 */
public class SdkConfig {
    private final String appId;
    private final boolean showNotification;
    private final boolean debug;
    private final KsCustomController customController;

    private SdkConfig(Builder builder) {
        this.appId = builder.appId;
        this.showNotification = builder.showNotification;
        this.debug = builder.debug;
        this.customController = builder.customController;
    }

    String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean showNotification;
        private boolean debug;
        private KsCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        /**
         * The flag is stored, but nothing here reads it; the real SDK turns on its logging with
         * it.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder customController(KsCustomController customController) {
            this.customController = customController;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
