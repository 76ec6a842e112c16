package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.StandInAds;

/**
 * Stand-in of Mintegral's MBNativeHandler (not Mintegral's code). load() answers on the main
 * thread with one campaign built from the request's unit id, or onAdLoadError when no stand-in ad
 * image is set. registerView() reports the impression once the view is on screen and turns a
 * click on the view into onAdClick. release() drops the listeners.
 */
public class MBNativeHandler {
    public static final String PLACEMENT_ID = "placement_id";
    public static final String UNIT_ID = "unit_id";
    /** The one template type the stand-in serves. */
    public static final int TEMPLATE_TYPE = 1;
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;
    private View registeredView;
    private boolean impressionReported;

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PLACEMENT_ID, placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        Object unit = properties == null ? null : properties.get(UNIT_ID);
        this.unitId = unit == null ? "" : unit.toString();
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        this.trackingListener = listener;
    }

    public void load() {
        final String url = StandInAds.url();
        handler.post(() -> {
            if (adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                adListener.onAdLoadError("no ad (code 204): unit " + unitId);
                return;
            }
            Campaign campaign = new Campaign("Mintegral ad " + unitId,
                    "Mintegral native banner for placement " + unitId, "Open");
            adListener.onAdLoaded(Collections.singletonList(campaign), TEMPLATE_TYPE);
        });
    }

    public void registerView(View view, final Campaign campaign) {
        registeredView = view;
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClick(campaign);
            }
        });
        StandInAds.whenOnScreen(view, () -> {
            if (adListener != null && !impressionReported) {
                impressionReported = true;
                adListener.onLoggingImpression(TEMPLATE_TYPE);
            }
        });
    }

    public void release() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
        adListener = null;
        trackingListener = null;
    }
}
