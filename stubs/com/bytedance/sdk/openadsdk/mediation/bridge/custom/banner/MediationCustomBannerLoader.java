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
 * failure, banner show, click, close), the bid results and onDestroy() are passed to the host's
 * listener, if one is set, as the method's name and its arguments; the load result, price, shows
 * and clicks are also kept for the host's getters.
 */
public abstract class MediationCustomBannerLoader {
    private volatile MediationCustomServiceConfig serviceConfig;
    private volatile HostListener hostListener;
    private volatile boolean loadSuccess;
    private volatile double biddingPrice;
    private volatile int showCount;
    private volatile int clickCount;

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
        notifyHost("receiveBidResult", win, winnerPrice, loseReason);
    }

    public void onDestroy() {
        notifyHost("onDestroy");
    }

    /**
     * The host's entry for a request: keeps the config and hands the request to load(...).
     */
    public void loadCustomAd(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
        loadSuccess = false;
        biddingPrice = 0;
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

    public int getShowCount() {
        return showCount;
    }

    public int getClickCount() {
        return clickCount;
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
