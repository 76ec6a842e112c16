package com.meishu.sdk.core.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meishu.sdk.core.loader.InteractionListener;

import standin.StandInAds;

/**
 * Stand-in of the Meishu SDK's splash loader (not Meishu's code). loadAd() fetches the stand-in ad
 * image and answers loaded and ready, or onAdError when none is set. As its SDK does, it then
 * shows the splash in the container by itself: present and exposure, a click through the
 * interaction listener, time over and closed after its countdown.
 */
public class SplashAdLoader {
    public static final long COUNTDOWN_MILLIS = 5000;
    private final Activity activity;
    private final ViewGroup container;
    private final String codeId;
    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAdLoader(Activity activity, ViewGroup container, String codeId, SplashAdListener listener, int timeout) {
        this.activity = activity;
        this.container = container;
        this.codeId = codeId;
        this.listener = listener;
    }

    public void hideSkipBtn(boolean hide) {
    }

    public void setAdSize(int width, int height) {
    }

    public void loadAd() {
        StandInAds.fetch(activity, bitmap -> {
            if (bitmap == null) {
                listener.onAdError();
                return;
            }
            ImageView view = StandInAds.view(activity, bitmap, "Meishu splash " + codeId);
            InteractionListener[] clicks = new InteractionListener[1];
            ISplashAd ad = interactionListener -> clicks[0] = interactionListener;
            view.setOnClickListener(v -> {
                if (clicks[0] != null) {
                    clicks[0].onAdClicked();
                }
            });
            listener.onAdLoaded(ad);
            listener.onAdReady(ad);
            handler.post(() -> {
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent(ad);
                listener.onAdExposure();
            });
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.onAdTimeOver(ad);
                listener.onAdClosed();
            }, COUNTDOWN_MILLIS);
        });
    }
}
