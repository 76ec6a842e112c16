package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in of the GDT SDK's entry (not GDT's code): init keeps the app id it was given and
 * reports success (true) when there is one.
 */
public class GDTAdSdk {
    private static String appId;

    public static boolean init(Context context, String appId) {
        GDTAdSdk.appId = appId;
        return !TextUtils.isEmpty(appId);
    }
}
