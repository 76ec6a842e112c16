package com.jh.adapters;

import android.content.Context;

import com.jd.ad.sdk.JADInitCallback;
import com.jd.ad.sdk.JADYunSdkConfig;
import com.jd.ad.sdk.JadYunSdk;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the JD SDK once for all JD adapters. Callers that arrive while the start is running wait
 * for it; callers after a successful start are answered at once. A failed start may be retried by
 * the next caller.
 */
public class JDTManager {
    private static final String TAG = "JDTManager ";
    private static JDTManager instance;

    private final List<JDTInitListener> listeners = new ArrayList<>();
    private boolean isInit;
    private boolean isRequesting;

    public interface JDTInitListener {
        void onInitSucceed();

        default void onInitFail(String msg) {
        }
    }

    public static synchronized JDTManager getInstance() {
        if (instance == null) {
            instance = new JDTManager();
        }
        return instance;
    }

    public synchronized boolean isSdkInit() {
        return isInit;
    }

    public void initSDK(Context context, String appid, JDTInitListener listener) {
        synchronized (this) {
            if (isInit) {
                if (listener != null) {
                    listener.onInitSucceed();
                }
                return;
            }
            if (listener != null) {
                listeners.add(listener);
            }
            if (isRequesting) {
                return;
            }
            isRequesting = true;
        }
        DAULogger.LogDByDebug(TAG + "initSDK appid: " + appid);
        JADYunSdkConfig config = new JADYunSdkConfig.Builder().setAppId(appid).build();
        JadYunSdk.init(context, config, new JADInitCallback() {
            @Override
            public void onInitSuccess() {
                DAULogger.LogDByDebug(TAG + "init success");
                for (JDTInitListener waiting : finish(true)) {
                    waiting.onInitSucceed();
                }
            }

            @Override
            public void onInitFailure(int code, String msg) {
                String error = "code: " + code + " msg: " + msg;
                DAULogger.LogDByDebug(TAG + "init fail " + error);
                for (JDTInitListener waiting : finish(false)) {
                    waiting.onInitFail(error);
                }
            }
        });
    }

    /**
     * Ends the running start and hands back the listeners that were waiting for it.
     */
    private synchronized List<JDTInitListener> finish(boolean succeeded) {
        isInit = succeeded;
        isRequesting = false;
        List<JDTInitListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        return waiting;
    }
}
