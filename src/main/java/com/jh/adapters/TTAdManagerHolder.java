package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the TT (Pangle/CSJ) SDK for the TT adapters: createAdNative() hands out the ad loader and
 * keeps the app id, and initSdk() starts the SDK with that app id once. Listeners that arrive while
 * the start runs wait for it and are all told its outcome; once started, later listeners are told
 * at once. After a failed start the next initSdk() tries again.
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder ";
    private static final TTAdManagerHolder INSTANCE = new TTAdManagerHolder();

    private final List<OnInitListener> waiting = new ArrayList<>();
    private Context context;
    private String appId;
    private boolean started;
    private boolean starting;

    private TTAdManagerHolder() {
    }

    public static TTAdManagerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized TTAdNative createAdNative(Context context, String appId) {
        if (context == null) {
            return null;
        }
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    public void initSdk(OnInitListener listener) {
        boolean alreadyStarted;
        boolean begin = false;
        synchronized (this) {
            alreadyStarted = started;
            if (!started) {
                if (listener != null) {
                    waiting.add(listener);
                }
                if (!starting) {
                    starting = true;
                    begin = true;
                }
            }
        }
        if (begin) {
            start();
        } else if (alreadyStarted && listener != null) {
            listener.onInitSucceed();
        }
    }

    /** Starts the SDK with the kept app id; the waiting listeners are told the outcome. */
    private void start() {
        Context startContext;
        String startAppId;
        synchronized (this) {
            startContext = context;
            startAppId = appId;
        }
        if (startContext == null || TextUtils.isEmpty(startAppId)) {
            DAULogger.LogDByDebug(TAG + "start failed: no context or app id");
            finish(false);
            return;
        }
        DAULogger.LogDByDebug(TAG + "start TT SDK, app id " + startAppId);
        TTAdSdk.init(startContext, new TTAdConfig.Builder().appId(startAppId).build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                DAULogger.LogDByDebug(TAG + "TT SDK started");
                finish(true);
            }

            @Override
            public void fail(int code, String message) {
                DAULogger.LogDByDebug(TAG + "TT SDK start failed: " + code + " " + message);
                finish(false);
            }
        });
    }

    private void finish(boolean success) {
        List<OnInitListener> listeners;
        synchronized (this) {
            starting = false;
            started = success;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (OnInitListener listener : listeners) {
            if (success) {
                listener.onInitSucceed();
            } else {
                listener.onInitFail();
            }
        }
    }

    public interface OnInitListener {
        void onInitSucceed();

        void onInitFail();
    }
}
