/*
 * Renders one banner per render() call on the main looper, and shares one shown flag between the
 * banner view and any container registered through the native ad info, so events.shown fires at
 * most once per instance. destroy() only sets a flag: later renders, fetch answers, clicks and
 * shows are dropped, but views already added stay attached.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

import java.util.List;

import standin.StandInAds;

/**
 * Stand-in helper of the TT (Pangle/CSJ) SDK's express ads (not TT's code): renders the express
 * banner of one ad on the main thread. When the request's mediation slot has a native-to-banner
 * listener, the banner is the view that listener builds from a native ad info of this ad;
 * otherwise it is the stand-in image. Clicks on the banner (or on the views registered through
 * the info) and the show, once the banner is on screen, go to the ad's events.
 */
final class ExpressBanner {
    private static final int RENDER_FAIL_CODE = 107;

    interface Events {
        void rendered(View view, float width, float height, boolean express);

        void renderFailed(String message, int code);

        void clicked(View view);

        void shown(View view);
    }

    private final Context context;
    private final AdSlot slot;
    private final Events events;
    private View view;
    private boolean shown;
    private boolean destroyed;

    ExpressBanner(Context context, AdSlot slot, Events events) {
        this.context = context;
        this.slot = slot;
        this.events = events;
    }

    void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            IMediationAdSlot mediationSlot = slot.getMediationAdSlot();
            MediationNativeToBannerListener toBanner =
                    mediationSlot == null ? null : mediationSlot.getMediationNativeToBannerListener();
            if (toBanner != null) {
                View banner = toBanner.getMediationBannerViewFromNativeAd(new NativeAdInfo());
                if (banner == null) {
                    events.renderFailed("no banner view for the native ad of code id " + slot.getCodeId(),
                            RENDER_FAIL_CODE);
                    return;
                }
                rendered(banner, false);
                return;
            }
            // The destroyed flag is checked again here because destroy() may come while the image
            // is being fetched.
            StandInAds.fetch(context, bitmap -> {
                if (destroyed) {
                    return;
                }
                if (bitmap == null) {
                    events.renderFailed("image fetch failed for code id " + slot.getCodeId(), RENDER_FAIL_CODE);
                    return;
                }
                rendered(StandInAds.view(context, bitmap, description()), true);
            });
        });
    }

    View view() {
        return view;
    }

    void destroy() {
        destroyed = true;
    }

    private void rendered(View banner, boolean express) {
        view = banner;
        // A click listener already set on the view built by the native-to-banner listener is kept,
        // so only views without one report clicks here.
        if (!banner.hasOnClickListeners()) {
            banner.setOnClickListener(this::click);
        }
        events.rendered(banner, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight(), express);
        StandInAds.whenOnScreen(banner, () -> show(banner));
    }

    private void click(View clicked) {
        if (!destroyed) {
            events.clicked(clicked);
        }
    }

    private void show(View shownView) {
        if (!shown && !destroyed) {
            shown = true;
            events.shown(shownView);
        }
    }

    private String title() {
        return "TT ad " + slot.getCodeId();
    }

    private String description() {
        return "TT express banner for placement " + slot.getCodeId();
    }

    /**
     * Writes an ad's texts into the text views the binder names inside the container.
     */
    static void bindTexts(ViewGroup container, MediationViewBinder binder, String title, String description,
                          String actionText) {
        if (container == null || binder == null) {
            return;
        }
        setText(container, binder.titleId, title);
        setText(container, binder.descriptionTextId, description);
        setText(container, binder.callToActionId, actionText);
    }

    private static void setText(ViewGroup container, int id, String text) {
        if (id == 0) {
            return;
        }
        View found = container.findViewById(id);
        if (found instanceof TextView) {
            ((TextView) found).setText(text);
        }
    }

    /**
     * The native ad info an express banner is built from.
     */
    private final class NativeAdInfo implements IMediationNativeAdInfo {
        @Override
        public String getTitle() {
            return title();
        }

        @Override
        public String getDescription() {
            return description();
        }

        @Override
        public String getActionText() {
            return "Open";
        }

        @Override
        public String getSource() {
            return "TT";
        }

        @Override
        public String getImageUrl() {
            return StandInAds.url();
        }

        @Override
        public String getIconUrl() {
            return StandInAds.url();
        }

        @Override
        public int getAdImageMode() {
            return TTFeedAd.IMAGE_MODE_LARGE_IMG;
        }

        @Override
        public void registerView(Activity activity, ViewGroup container, List<View> clickViews,
                                 List<View> creativeViews, View dislikeView, MediationViewBinder viewBinder) {
            bindTexts(container, viewBinder, getTitle(), getDescription(), getActionText());
            listenForClicks(clickViews);
            listenForClicks(creativeViews);
            if (container != null) {
                StandInAds.whenOnScreen(container, () -> show(container));
            }
        }

        private void listenForClicks(List<View> views) {
            if (views == null) {
                return;
            }
            for (View clickView : views) {
                if (clickView != null) {
                    clickView.setOnClickListener(ExpressBanner.this::click);
                }
            }
        }
    }
}
