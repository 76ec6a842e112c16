package com.meishu.sdk.core;

import android.content.Context;

/**
 * Stand-in of the Meishu SDK's entry (not Meishu's code): it keeps the config it was started with.
 */
public class AdSdk {
    private static MSAdConfig config;

    public static void init(Context context, MSAdConfig adConfig) {
        config = adConfig;
    }
}
