package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import standin.StandInAds;

/**
 * Stand-in of the Baidu SDK's splash ad (not Baidu's code). load() fetches the stand-in ad image
 * and answers loaded and cached, or "no ad" when none is set; show() puts the image into the
 * container and reports the present once it is on screen; a click on it reports the click; the splash dismisses itself
 * after its countdown.
 */
public class SplashAd {
    public static final long COUNTDOWN_MILLIS = 5000;
    private final Context context;
    private final String placeId;
    private SplashInteractionListener listener;
    private Bitmap image;

    public SplashAd(Context context, String placeId, SplashInteractionListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        StandInAds.fetch(context, bitmap -> {
            if (listener == null) {
                return;
            }
            if (bitmap == null) {
                listener.onAdFailed("no ad: placement " + placeId);
                return;
            }
            listener.onADLoaded();
            image = bitmap;
            listener.onAdCacheSuccess();
        });
    }

    public boolean isReady() {
        return image != null;
    }

    public void show(ViewGroup container) {
        ImageView view = StandInAds.view(context, image, "Baidu splash " + placeId);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onAdPresent();
            }
        });
        handler.postDelayed(() -> {
            container.removeView(view);
            if (listener != null) {
                listener.onAdDismissed();
            }
        }, COUNTDOWN_MILLIS);
    }

    public void destroy() {
        listener = null;
        image = null;
    }
}
