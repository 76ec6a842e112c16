package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInAds;

/**
 * Stand-in of the KS SDK's native ad (not KS's code): a single-image ad for one placement, with
 * its texts, image and eCPM. It has no video, so getVideoView() gives null. Registering views
 * reports the show once the ad view is on screen and makes each click view report a click. Bid results
 * are only recorded.
 */
public class KsNativeAd {
    private final long posId;
    private final List<KsImage> images;
    private final int ecpm;
    private boolean shown;
    private int bidEcpm;
    private int highestLossEcpm;
    private int exposureFailedCode;
    private AdExposureFailedReason exposureFailedReason;

    KsNativeAd(long posId) {
        this.posId = posId;
        this.images = Collections.singletonList(new KsImage(StandInAds.url()));
        this.ecpm = StandInAds.ecpm();
    }

    public int getECPM() {
        return ecpm;
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return null;
    }

    public List<KsImage> getImageList() {
        return images;
    }

    /**
     * In the real SDK this and the app and description getters below come from the served ad; here
     * they are fixed strings or built from posId.
     */
    public String getAdSource() {
        return "KS";
    }

    public String getAppName() {
        return "KS App";
    }

    public String getAppVersion() {
        return "1.0";
    }

    public String getCorporationName() {
        return "KS Developer";
    }

    public String getProductName() {
        return "KS ad " + posId;
    }

    public String getActionDescription() {
        return "Open";
    }

    public String getAdDescription() {
        return "KS native banner for placement " + posId;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup adView, Map<View, Integer> clickViews,
                                           AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews.keySet()) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, this);
                    }
                });
            }
        }
        StandInAds.whenOnScreen(adView, () -> {
            if (!shown && listener != null) {
                shown = true;
                listener.onAdShow(this);
            }
        });
    }

    public void setBidEcpm(int bidEcpm, int highestLossEcpm) {
        this.bidEcpm = bidEcpm;
        this.highestLossEcpm = highestLossEcpm;
    }

    /**
     * This only records the failure, whereas the real SDK reports it to KS.
     */
    public void reportAdExposureFailed(int code, AdExposureFailedReason reason) {
        this.exposureFailedCode = code;
        this.exposureFailedReason = reason;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener);
    }
}
