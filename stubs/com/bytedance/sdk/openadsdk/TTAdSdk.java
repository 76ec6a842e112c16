package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's entry point (not TT's code). init() records the context
 * and the configuration; start() answers on the main thread: success when init() was given a
 * context and an app id, fail otherwise. getAdManager() hands out the manager that creates the
 * ad loaders.
 */
public final class TTAdSdk {
    private static final int NOT_INITIALIZED_CODE = 4000;
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static Context context;
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.context = context == null || context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        TTAdSdk.config = config;
    }

    public static void start(Callback callback) {
        boolean ready = context != null && config != null && !TextUtils.isEmpty(config.getAppId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (ready) {
                callback.success();
            } else {
                callback.fail(NOT_INITIALIZED_CODE, "TT SDK not initialized with an app id");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public interface Callback {
        void success();

        void fail(int code, String message);
    }
}
