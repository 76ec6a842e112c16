package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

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
        answer(slot, listener == null ? null : listener::onError,
                () -> listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, slot))));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener == null ? null : listener::onError,
                () -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot))));
    }

    /**
     * Answers a load on the main thread: "no ad" when no stand-in image is set, else the one ad.
     */
    private void answer(AdSlot slot, BiConsumer<Integer, String> onError, Runnable onLoad) {
        main.post(() -> {
            if (onError == null) {
                return;
            }
            if (TextUtils.isEmpty(StandInAds.url())) {
                onError.accept(NO_AD_CODE, "no ad: code id " + slot.getCodeId());
                return;
            }
            onLoad.run();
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
