package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import standin.StandInAds;

import java.util.List;

/**
 * Stand-in of the GDT SDK's native ad (not GDT's code): an image ad with its texts, image URL and
 * eCPM. bindAdToView() reports the exposure once its container is on screen and a click on each
 * click view through the event listener; bidding results are recorded; destroy() ends its
 * validity.
 */
public class NativeUnifiedADData {
    /** The ad pattern of an image ad (2 would be video). */
    public static final int PATTERN_IMAGE = 1;
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final int ecpm;
    private final NativeUnifiedADAppMiitInfo appMiitInfo;
    private NativeADEventListener eventListener;
    private MediaView mediaView;
    private boolean exposed;
    private boolean valid = true;
    private int winPrice = -1;
    private int lossPrice = -1;
    private int lossReason;
    private String lossAdnId;

    NativeUnifiedADData(String title, String desc, String imgUrl, int ecpm, NativeUnifiedADAppMiitInfo appMiitInfo) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.ecpm = ecpm;
        this.appMiitInfo = appMiitInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getECPM() {
        return ecpm;
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    /** An image ad has no customized video. */
    public Object getCustomizeVideo() {
        return null;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public boolean isValid() {
        return valid;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                             List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                });
            }
        }
        StandInAds.whenOnScreen(container, () -> {
            if (!exposed && valid && eventListener != null) {
                exposed = true;
                eventListener.onADExposed();
            }
        });
    }

    /** Keeps the media view; an image ad plays no video in it. */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        mediaView = view;
    }

    public void sendWinNotification(int price) {
        winPrice = price;
    }

    public void sendLossNotification(int price, int reason, String adnId) {
        lossPrice = price;
        lossReason = reason;
        lossAdnId = adnId;
    }

    public void resume() {
    }

    public void destroy() {
        valid = false;
        eventListener = null;
        mediaView = null;
    }
}
