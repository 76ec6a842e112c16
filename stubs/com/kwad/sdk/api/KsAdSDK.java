package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in of the KS SDK's entry point (not KS's code). init() succeeds, returning true, when the
 * config carries an app id; from then on getLoadManager() hands out the load manager (null before).
 * The personal-recommendation switch is only recorded. getSDKVersion() gives this stand-in's version.
 */
public class KsAdSDK {
    private static final String VERSION = "standin-1.0";
    private static KsLoadManager loadManager;
    private static boolean personalRecommend = true;

    private KsAdSDK() {
    }

    public static boolean init(Context context, SdkConfig config) {
        if (context == null || config == null || TextUtils.isEmpty(config.getAppId())) {
            return false;
        }
        if (loadManager == null) {
            loadManager = new KsLoadManager();
        }
        return true;
    }

    public static void setPersonalRecommend(boolean enabled) {
        personalRecommend = enabled;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    public static String getSDKVersion() {
        return VERSION;
    }
}
