/*
 * Reads StandInAds.url() and ecpm() once at construction, so later changes reach only new ads. Its
 * shown flag is separate from the express banner's, so an ad that is both registered and rendered
 * reports onAdShow once to the interaction listener and once to the render listener. destroy()
 * silences clicks, shows and render callbacks through flags and dropped listeners, but leaves the
 * click listeners on the views.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Collections;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's feed ad (not TT's code): a single large-image native ad
 * for the request's code id, with its texts, image, compliance info and eCPM. Registering views
 * makes each click view report onAdClicked and each creative view onAdCreativeClick, and reports
 * the show once the container is on screen. It can also be rendered as an express banner:
 * render() answers the express render listener on the main thread as TTNativeExpressAd does, and
 * getAdView() then gives the rendered view (null before, as the ad has no video view). The
 * dislike callback is only stored.
 */
public class TTFeedAd implements TTNativeAd {
    /** Image mode of a single large image. */
    static final int IMAGE_MODE_LARGE_IMG = 3;
    private final String codeId;
    private final List<TTImage> images;
    private final TTImage icon;
    private final ComplianceInfo complianceInfo;
    private final MediationBaseManager mediationManager;
    private final ExpressBanner banner;
    private MediationExpressRenderListener renderListener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean shown;
    private boolean destroyed;

    TTFeedAd(Context context, AdSlot slot) {
        this.codeId = slot.getCodeId();
        this.images = Collections.singletonList(new TTImage(StandInAds.url()));
        this.icon = new TTImage(StandInAds.url());
        this.complianceInfo = new ComplianceInfo("TT App", "1.0", "TT Developer");
        this.mediationManager = new MediationBaseManager(StandInAds.ecpm());
        this.banner = new ExpressBanner(context, slot, new ExpressBanner.Events() {
            @Override
            public void rendered(View view, float width, float height, boolean express) {
                if (renderListener != null) {
                    renderListener.onRenderSuccess(view, width, height, express);
                }
            }

            @Override
            public void renderFailed(String message, int code) {
                if (renderListener != null) {
                    renderListener.onRenderFail(null, message, code);
                }
            }

            @Override
            public void clicked(View view) {
                if (renderListener != null) {
                    renderListener.onAdClick();
                }
            }

            @Override
            public void shown(View view) {
                if (renderListener != null) {
                    renderListener.onAdShow();
                }
            }
        });
    }

    public String getTitle() {
        return "TT ad " + codeId;
    }

    public String getDescription() {
        return "TT native banner for placement " + codeId;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return "TT";
    }

    public List<TTImage> getImageList() {
        return images;
    }

    public TTImage getIcon() {
        return icon;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public View getAdView() {
        return banner.view();
    }

    public ComplianceInfo getComplianceInfo() {
        return complianceInfo;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        listenForClicks(clickViews, false, listener);
        listenForClicks(creativeViews, true, listener);
        if (container != null) {
            StandInAds.whenOnScreen(container, () -> {
                if (!shown && !destroyed && listener != null) {
                    shown = true;
                    listener.onAdShow(this);
                }
            });
        }
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, View dislikeView,
                                           AdInteractionListener listener, MediationViewBinder viewBinder) {
        ExpressBanner.bindTexts(container, viewBinder, getTitle(), getDescription(), getButtonText());
        registerViewForInteraction(container, clickViews, creativeViews, listener);
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.renderListener = listener;
    }

    public void render() {
        banner.render();
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    public void destroy() {
        destroyed = true;
        banner.destroy();
        renderListener = null;
        dislikeActivity = null;
        dislikeCallback = null;
    }

    private void listenForClicks(List<View> views, boolean creative, AdInteractionListener listener) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Each registration replaces any earlier click listener on a view, and the listener
            // passed to this call, not a stored one, gets the click.
            view.setOnClickListener(v -> {
                if (destroyed || listener == null) {
                    return;
                }
                if (creative) {
                    listener.onAdCreativeClick(v, this);
                } else {
                    listener.onAdClicked(v, this);
                }
            });
        }
    }
}
