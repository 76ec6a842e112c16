package com.jd.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in of the JD SDK's start entry (not JD's code). init() answers the callback on the main
 * thread: success when the config has an app id, a failure otherwise.
 */
public final class JadYunSdk {
    private JadYunSdk() {
    }

    public static void init(Context context, JADYunSdkConfig sdkConfig, JADInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getAppId())) {
                callback.onInitFailure(1, "JD init failed: no app id");
                return;
            }
            callback.onInitSuccess();
        });
    }
}
