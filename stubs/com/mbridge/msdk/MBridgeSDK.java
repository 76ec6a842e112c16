package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Mintegral's MBridgeSDK (not Mintegral's code). It builds the configuration map from
 * the app id and key, answers init on the main thread (success when the map holds an app id, a
 * failure message otherwise) and records the do-not-track status it is told.
 */
public class MBridgeSDK {
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        final String appId = configuration == null ? null : configuration.get(APP_ID);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(appId)) {
                listener.onInitFail("init failed: no app id");
            } else {
                listener.onInitSuccess();
            }
        });
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }
}
