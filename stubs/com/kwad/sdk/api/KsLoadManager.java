package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in of the KS SDK's load manager (not KS's code). loadNativeAd() answers on the main thread
 * with one native ad built from the scene's placement, or with onError when no stand-in ad is set.
 */
public class KsLoadManager {
    private static final int NO_AD_CODE = 1001;

    KsLoadManager() {
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        long posId = scene.getPosId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(StandInAds.url())) {
                listener.onError(NO_AD_CODE, "no ad: posId " + posId);
                return;
            }
            listener.onNativeAdLoad(Collections.singletonList(new KsNativeAd(posId)));
        });
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }
}
