/*
 * Hot-splash controller that builds splash adapters by reflection into a given container, shows
 * them through `DAUGroupController`, and forwards adapter and bidding callbacks to a
 * `DAUSplashListener`. The constructor sets the config and the adapter list before `super.init`,
 * so the base id map gets built, and then starts bidding with `bidAdListener`. `show` reports the
 * request and, when an ad is loaded, sets the root view and schedules `TimeShowRunnable`;
 * `onShowAd` and the bidding `onAdShow` cancel that timer. After each close, through either path,
 * the controller can start loading the next ad.
 */
package com.jh.controllers;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUSplashAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.dbtbid.bidbase.DAUBidAdListener;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.lang.reflect.Constructor;

public class DAUHotSplashController extends DAUGroupController implements DAUSplashCoreListener {

    String TAG = "DAUHotSplashController";

    Context ctx;

    DAUSplashListener callbackListener;

    ViewGroup container;

    public DAUHotSplashController(ViewGroup container, DAUSplashConfig config, Context ctx,
                                  DAUSplashListener callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.container = container;
        AdType = "hotSplash";
        // The shared config also carries "hotSplash", not just this controller.
        config.AdType = AdType;
        // Adapter classes are read under the "splash" key rather than `AdType`, so this controller
        // uses the same adapter classes as the plain splash slot; this must come before
        // `super.init`.
        adapters = DAUAdzManager.getInstance().getAdapterClass().get("splash");
        super.init(ctx);
        // `bidAdListener` is a field initializer, which Java runs before this constructor body, so
        // it is not null here.
        initBid(ctx,bidAdListener);
    }

    @Override
    public void close() {

    }

    public void reportHotSplashRequest() {
        // Without config, no request is reported.
        if (config == null) {
            return;
        }
        super.reportPlatformRequest();
    }

    public void reportHotSplashBack() {
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }

    public void show(final ViewGroup container, DAUSplashListener callbackListener) {

        // A null argument keeps the listener given to the constructor.
        if (callbackListener != null) {
            this.callbackListener = callbackListener;
        }
        if (config == null) {
            this.callbackListener.onReceiveAdFailed("未加载到广告");
            return;
        }
        // Reported before the load check, so a request is counted even when no ad is ready.
        reportHotSplashRequest();
        if (isLoaded()) {
            super.show(new DAUGroupController.DAUAdListener() {

                @Override
                public void onAdFailedToShow(String error) {
                    DAUHotSplashController.this.callbackListener.onReceiveAdFailed(error);
                }

                @Override
                public void onAdSuccessShow() {
                    DAUAdsAdapter adaper = getShowAdapter();
                    if (adaper != null && adaper instanceof DAUSplashAdapter) {
                        log("setRootView " + container);
                        ((DAUSplashAdapter) adaper).setRootView(container);
                    }

                    // Delay in milliseconds from the showing adapter, or `SHOW_TIME` when none is
                    // set; if no show callback cancels it, `TimeShowRunnable` runs.
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            // A new waterfall round (group 1 plus out adapters) starts only when
            // `isCompleteRequest` is set; the failure below is reported either way.
            if (isCompleteRequest) {
                requestAdaptersByGroup(1);
                requestOutAdapters();
            }
            this.callbackListener.onReceiveAdFailed("未加载到广告");
        }
    }

    private int getShowOutTime() {
        if (mShowAdapter != null)
            return mShowAdapter.getShowOutTime();
        return SHOW_TIME;
    }

    /**
     * If the ad has not reported a show before the timeout, sends event 4 and `handle(0)` to the
     * showing adapter and drops it, so a second run does nothing.
     */
    private Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platId = mShowAdapter.getAdPlatId();
                log("video" + " TimeShowRunnable platId " + platId);
                mShowAdapter.adsOnNewEvent(4);
                mShowAdapter.handle(0);
                mShowAdapter = null;
            }
        }
    };

    @Override
    public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
        log("onReceiveAdSuccess");
        // The group is told of the load before the app listener.
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String error) {
        log("onReceiveAdFailed ");
        super.onAdFailedToLoad(adapter, error);
        // A waterfall failure is not passed to the app listener here; only the group hears of it,
        // and then the round is checked for completion.
        super.checkRequestComplete();
    }

    @Override
    public void onShowAd(DAUSplashAdapter adapter) {
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        log("onShowAd ");
        callbackListener.onShowAd();
        reportHotSplashBack();
    }

    @Override
    public void onClickAd(DAUSplashAdapter adapter) {
        log("onClickAd ");
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUSplashAdapter adapter) {
        log("onCloseAd ");
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
        // Starts loading the next ad after the current one closes.
        requestAdaptersByGroup(1);
        requestOutAdapters();
    }

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config) {
        DAUSplashAdapter adapter = null;
        try {
            // The adapter class must declare a public constructor with exactly these parameter
            // types; any reflection error is printed and null is returned.
            Constructor<?> constructor = adapterClass.getConstructor(ViewGroup.class, Context.class, DAUSplashConfig.class,
                    DAUAdPlatDistribConfig.class, DAUSplashCoreListener.class);
            adapter = (DAUSplashAdapter) constructor.newInstance(container, ctx, this.config,
                    config, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG+ "-" + AdType + "-" + message);
    }

    DAUBidAdListener bidAdListener = new DAUBidAdListener() {
        @Override
        public void onAdBidAuction() {
            log("bidAdListener onAdBidAuction  ");
            reportBidderRequest();
        }

        @Override
        public void onAdBidPrice(int platformId) {
            log("bidAdListener onAdBidPrice platform: " + platformId);
            checkRequestComplete();
        }

        @Override
        public void onAdRequest() {
            log("bidAdListener onAdRequest  ");
        }

        @Override
        public void onAdLoaded() {
            log("bidAdListener onAdLoaded  ");
            // Bidding results reach the app through the same listener as waterfall results.
            if (callbackListener != null) {
                callbackListener.onReceiveAdSuccess();
            }
            checkRequestComplete(false,true);
            setOldAdState();
        }

        @Override
        public void onAdLoadFailed() {
            log("bidAdListener onAdLoadFailed  ");

            if(callbackListener != null){
                callbackListener.onReceiveAdFailed("");
            }
            setDefaultAdState();
            checkRequestComplete();
        }

        @Override
        public void onAdShow(String adInfo) {
            log("bidAdListener onAdShow  ");
            if (mHandler != null) {
                mHandler.removeCallbacks(TimeShowRunnable);
            }
            reportHotSplashBack();
            callbackListener.onShowAd();
            onBidAdStarted();
        }

        @Override
        public void onAdClick() {
            log("bidAdListener onAdClick  ");
            if (callbackListener != null) {
                callbackListener.onClickAd();
            }
        }

        @Override
        public void onAdCompleted() {
            log("bidAdListener onAdCompleted  ");
        }

        @Override
        public void onAdShowFailed(String s) {
            log("bidAdListener onAdShowFailed  ");
            if (callbackListener != null) {
                callbackListener.onCloseAd();
            }
        }

        @Override
        public void onAdClosed() {
            log("bidAdListener onAdClosed  ");
            setDefaultAdState();
            setBidClosed();
            callbackListener.onCloseAd();
            // The waterfall is refilled only when it has no loaded ad and the last round finished;
            // the client-side request starts in every case.
            if(! isWaterfallLoaded() && isCompleteRequest){
                requestAdaptersByGroup(1,false);
                requestOutAdapters();
            }
            startCsRequest();
        }

        @Override
        public void onAdRewarded(String s) {
            log("bidAdListener onAdRewarded  ");
        }
    };

    public void remove() {
        close();
    }

    /**
     * Inside the listener, a call to `onAdClosed(...)` would resolve to the listener's own
     * no-argument `onAdClosed`, so this helper reaches the base method instead; it passes the base
     * `adapter` field, since a bidding close has no waterfall adapter.
     */
    private void setBidClosed(){
        super.onAdClosed(adapter);
    }
}
