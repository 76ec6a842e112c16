package com.meishu.sdk.core;

/**
 * Stand-in of the Meishu SDK's config (not Meishu's code): the app id and the privacy controller.
 */
public class MSAdConfig {
    private final String appId;
    private final CustomController controller;

    private MSAdConfig(String appId, CustomController controller) {
        this.appId = appId;
        this.controller = controller;
    }

    public abstract static class CustomController {
        public abstract boolean alist();

        public abstract boolean isCanUseLocation();

        public abstract boolean isCanUsePhoneState();

        public abstract boolean isCanUseWifiState();

        public abstract boolean canUseMacAddress();

        public abstract boolean canUseNetworkState();

        public abstract boolean isCanUseWriteExternal();

        public abstract boolean canUseStoragePermission();

        public abstract boolean canReadInstalledPackages();

        public abstract boolean isCsjUsePhoneState();
    }

    public static class Builder {
        private String appId;
        private CustomController controller;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * isTest, enableDebug and downloadConfirm drop their argument here, whereas the real
         * Builder puts each into the config.
         */
        public Builder isTest(boolean test) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int confirm) {
            return this;
        }

        public Builder customController(CustomController controller) {
            this.controller = controller;
            return this;
        }

        public MSAdConfig build() {
            return new MSAdConfig(appId, controller);
        }
    }
}
