package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import standin.StandInAds;

import java.util.List;

/**
 * Stand-in of the Baidu SDK's native (feed) ad (not Baidu's code): one image ad for a placement.
 * It hands out its texts, image URL and eCPM level; recordImpression() reports the exposure once
 * the view is on screen, to the registered interaction listener; registerViewForInteraction() makes
 * the click views report clicks; bidding results are recorded.
 */
public class NativeResponse {
    private final String placeId;
    private final String imageUrl;
    private final String ecpmLevel;
    private AdInteractionListener listener;
    private boolean exposed;
    private String biddingSuccessPrice;
    private String biddingFailPrice;

    NativeResponse(String placeId, String imageUrl, String ecpmLevel) {
        this.placeId = placeId;
        this.imageUrl = imageUrl;
        this.ecpmLevel = ecpmLevel;
    }

    public String getTitle() {
        return "Baidu ad " + placeId;
    }

    public String getDesc() {
        return "Baidu native banner for placement " + placeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Null: the stand-in serves image ads only.
     */
    public String getVideoUrl() {
        return null;
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    public String getActButtonString() {
        return "Open";
    }

    public String getBrandName() {
        return "Baidu App";
    }

    public String getAppVersion() {
        return "1.0";
    }

    public String getPublisher() {
        return "Baidu Developer";
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public boolean isAdAvailable(Context context) {
        return true;
    }

    /**
     * Reports the exposure once the view is on screen, to the interaction listener registered
     * by then.
     */
    public void recordImpression(View view) {
        if (exposed) {
            return;
        }
        exposed = true;
        StandInAds.whenOnScreen(view, () -> {
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    public void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.listener = listener;
        if (clickViews == null) {
            return;
        }
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onAdClick();
                }
            });
        }
    }

    public void biddingSuccess(String price) {
        biddingSuccessPrice = price;
    }

    public void biddingFail(String price) {
        biddingFailPrice = price;
    }

    /**
     * The kind of material: NORMAL is an image ad.
     */
    public enum MaterialType {
        NORMAL,
        VIDEO
    }

    /**
     * The callbacks of a shown ad.
     */
    public interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdUnionClick();
    }
}
