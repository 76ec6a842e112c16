package com.baidu.mobads.sdk.api;

/**
 * Stand-in of the Baidu SDK's privacy switches (not Baidu's code): it keeps what is set.
 */
public class MobadsPermissionSettings {
    private static boolean limitPersonalAds;
    private static boolean readDeviceID;

    public static void setLimitPersonalAds(boolean limit) {
        limitPersonalAds = limit;
    }

    public static boolean getLimitPersonalAdsStatus() {
        return limitPersonalAds;
    }

    public static void setPermissionReadDeviceID(boolean read) {
        readDeviceID = read;
    }
}
