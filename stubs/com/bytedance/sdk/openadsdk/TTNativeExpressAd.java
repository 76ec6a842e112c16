package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import standin.StandInAds;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's express (template) ad (not TT's code): one banner for the
 * request's code id. render() answers onRenderSuccess on the main thread with the banner view:
 * the view the mediation slot's native-to-banner listener builds from a native ad info (title
 * "TT ad <code id>", the stand-in image URL, action "Open"), or else the stand-in image. The show
 * is reported once that view is on screen and each click on it (or on the views registered through
 * the info) as a click. The dislike callback is only stored.
 */
public class TTNativeExpressAd {
    /** The interaction type reported with shows and clicks: the ad opens a landing page. */
    private static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private final ExpressBanner banner;
    private final MediationBaseManager mediationManager;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.mediationManager = new MediationBaseManager(StandInAds.ecpm());
        this.banner = new ExpressBanner(context, slot, new ExpressBanner.Events() {
            @Override
            public void rendered(View view, float width, float height, boolean express) {
                if (listener != null) {
                    listener.onRenderSuccess(view, width, height);
                }
            }

            @Override
            public void renderFailed(String message, int code) {
                if (listener != null) {
                    listener.onRenderFail(null, message, code);
                }
            }

            @Override
            public void clicked(View view) {
                if (listener != null) {
                    listener.onAdClicked(view, INTERACTION_TYPE_LANDING_PAGE);
                }
            }

            @Override
            public void shown(View view) {
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        banner.render();
    }

    public View getExpressAdView() {
        return banner.view();
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void destroy() {
        banner.destroy();
        listener = null;
        dislikeActivity = null;
        dislikeCallback = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
