package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's ad loader (not TT's code). loadFeedAd() and
 * loadBannerExpressAd() answer on the main thread with one ad built from the request's slot (its
 * code id is the placement), or with onError "no ad" when no stand-in ad is set.
 */
public class TTAdNative {
    private static final int NO_AD_CODE = 20001;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(StandInAds.url())) {
                listener.onError(NO_AD_CODE, "no ad: code id " + slot.getCodeId());
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, slot)));
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(StandInAds.url())) {
                listener.onError(NO_AD_CODE, "no ad: code id " + slot.getCodeId());
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
        });
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
