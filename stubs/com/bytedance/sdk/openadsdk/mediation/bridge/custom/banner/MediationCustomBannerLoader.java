package com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

/**
 * Stand-in of the TT mediation SDK's MediationCustomBannerLoader (not the SDK's code): the base of
 * a custom network's banner loader. The host starts a request with loadCustomAd(...), which keeps
 * the service config (so getBiddingType() answers from it), clears the last result and calls the
 * subclass's load(...). Each call* report of the subclass (load success with its price, load
 * failure, banner show, click, close) is recorded for the host's getters and passed to the host's
 * listener, if one is set, as the call* method's name and its arguments. Bid results and
 * onDestroy() are only recorded.
 */
public abstract class MediationCustomBannerLoader {
    private volatile MediationCustomServiceConfig serviceConfig;
    private volatile HostListener hostListener;
    private volatile boolean loadSuccess;
    private volatile double biddingPrice;
    private volatile int loadFailCode;
    private volatile String loadFailMessage;
    private volatile int showCount;
    private volatile int clickCount;
    private volatile int closeCount;
    private volatile Boolean bidWin;
    private volatile double winnerPrice;
    private volatile int loseReason;
    private volatile Map<String, Object> bidExtraData;
    private volatile boolean destroyed;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract View getAdView();

    /**
     * Ready once a load has succeeded; subclasses answer with their own state.
     */
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return loadSuccess ? MediationConstant.AdIsReadyStatus.AD_IS_READY
                : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraData) {
        this.bidWin = win;
        this.winnerPrice = winnerPrice;
        this.loseReason = loseReason;
        this.bidExtraData = extraData;
    }

    public void onDestroy() {
        destroyed = true;
    }

    /**
     * The host's entry for a request: keeps the config and hands the request to load(...).
     */
    public void loadCustomAd(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
        loadSuccess = false;
        biddingPrice = 0;
        loadFailCode = 0;
        loadFailMessage = null;
        load(context, adSlot, serviceConfig);
    }

    /**
     * The bidding type of the config given to loadCustomAd(...), 0 before any.
     */
    public int getBiddingType() {
        MediationCustomServiceConfig config = serviceConfig;
        return config == null ? 0 : config.getBiddingType();
    }

    public final void callLoadSuccess() {
        loadSuccess = true;
        notifyHost("callLoadSuccess");
    }

    public final void callLoadSuccess(double price) {
        loadSuccess = true;
        biddingPrice = price;
        notifyHost("callLoadSuccess", price);
    }

    public final void callLoadFail(int code, String message) {
        loadSuccess = false;
        loadFailCode = code;
        loadFailMessage = message;
        notifyHost("callLoadFail", code, message);
    }

    public final void callBannerAdShow() {
        showCount++;
        notifyHost("callBannerAdShow");
    }

    public final void callBannerAdClick() {
        clickCount++;
        notifyHost("callBannerAdClick");
    }

    public final void callBannerAdClosed() {
        closeCount++;
        notifyHost("callBannerAdClosed");
    }

    public void setHostListener(HostListener listener) {
        this.hostListener = listener;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public double getBiddingPrice() {
        return biddingPrice;
    }

    public int getLoadFailCode() {
        return loadFailCode;
    }

    public String getLoadFailMessage() {
        return loadFailMessage;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getCloseCount() {
        return closeCount;
    }

    /**
     * Whether the last bid result was a win; null before any bid result.
     */
    public Boolean getBidWin() {
        return bidWin;
    }

    public double getWinnerPrice() {
        return winnerPrice;
    }

    public int getLoseReason() {
        return loseReason;
    }

    public Map<String, Object> getBidExtraData() {
        return bidExtraData;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private void notifyHost(String event, Object... args) {
        HostListener listener = hostListener;
        if (listener != null) {
            listener.onEvent(event, args);
        }
    }

    /**
     * Told of each call* report, with the method's name and its arguments.
     */
    public interface HostListener {
        void onEvent(String event, Object... args);
    }
}
