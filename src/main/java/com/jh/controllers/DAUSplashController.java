/*
 * Splash controller that builds splash adapters by reflection into a given container and relays
 * load, show, click and close events to a `DAUSplashListener`. `show()` registers a display
 * listener with the group controller and then calls `load()`. A won bid is shown as soon as it
 * loads through `showBid()`, without a further call. Each callback to the app checks for a null
 * listener, because `remove()` finishes the showing adapter and then clears the container,
 * listener and context.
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

public class DAUSplashController extends DAUGroupController implements DAUSplashCoreListener {
    private final String TAG = "DAUSplashController";

    Context ctx;


    DAUSplashListener callbackListener;

    ViewGroup container;

    public DAUSplashController(ViewGroup container, DAUSplashConfig config, Context ctx,
                               DAUSplashListener callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.container = container;
        this.callbackListener = callbackListener;
        AdType = "splash";
        config.AdType = AdType;
        // Adapter classes are read under this slot's own `AdType` key; this must come before
        // `super.init`, which builds the id map from them.
        adapters = DAUAdzManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
        // `bidAdListener` is a field initializer, which Java runs before this constructor body, so
        // it is already set here.
        initBid(ctx, bidAdListener);
    }

    public void show() {
        // The display listener is registered before `load()` starts.
        super.setSplashListener(new DAUGroupController.DAUAdListener() {
            @Override
            public void onAdFailedToShow(String error) {
                if (callbackListener == null)
                    return;
                callbackListener.onReceiveAdFailed(error);
            }

            @Override
            public void onAdSuccessShow() {
                log("onAdSuccessShow");
            }
        });
        load();
    }
    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config) {
        DAUSplashAdapter adapter = null;
        try {
            Constructor<?> constructor = adapterClass.getConstructor(ViewGroup.class, Context.class, DAUSplashConfig.class,
                    DAUAdPlatDistribConfig.class, DAUSplashCoreListener.class);
            // The adapter class needs a public constructor with exactly these parameter types; on
            // any reflection error null is returned after the stack trace.
            adapter = (DAUSplashAdapter) constructor.newInstance(container, ctx, this.config, config, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    @Override
    public void close() {
        // Does nothing when no adapter is showing.
        if (getShowAdapter() != null) {
            getShowAdapter().finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
        log("onReceiveAdSuccess");
        super.onAdLoaded(adapter);
        if (callbackListener == null) {
            return;
        }
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String error) {
        log("onReceiveAdFailed adapter " + adapter);
        super.onAdFailedToLoad(adapter, error);
        // Waterfall failures are not sent to the app listener here; the group records the failure
        // and checks whether the round is complete.
        super.checkRequestComplete();
    }

    @Override
    public void onShowAd(DAUSplashAdapter adapter) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onShowAd();
    }

    @Override
    public void onClickAd(DAUSplashAdapter adapter) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUSplashAdapter adapter) {
        // With no listener, for example after remove(), only the base class is told of the close.
        if (callbackListener == null) {
            super.onAdClosed(adapter);
            return;
        }
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }

    DAUBidAdListener bidAdListener = new DAUBidAdListener() {
        @Override
        public void onAdBidAuction() {
            log("bidAdListener------onAdBidAuction  ");
            reportBidderRequest();
        }

        @Override
        public void onAdBidPrice(int platformId) {
            log("bidAdListener------onAdBidPrice  ");
            checkRequestComplete();
        }

        @Override
        public void onAdRequest() {
            log("bidAdListener------onAdRequest  ");
        }

        @Override
        public void onAdLoaded() {
            log("bidAdListener------onAdLoaded  ");
            checkRequestComplete(false, true);
            setOldAdState();
            if (callbackListener != null) {
                callbackListener.onReceiveAdSuccess();
            }
            // The bid ad is shown right after it loads.
            showBid();
        }

        @Override
        public void onAdLoadFailed() {
            log("bidAdListener------onAdLoadFailed  ");
            // The ad state is reset before the round check, and the app listener hears of the
            // failure last.
            setDefaultAdState();
            checkRequestComplete();
            if (callbackListener != null) {
                callbackListener.onReceiveAdFailed("");
            }
        }

        @Override
        public void onAdShow(String adInfo) {
            log("bidAdListener------onAdShow  ");
            if (callbackListener != null) {
                callbackListener.onShowAd();
            }
            onBidAdStarted();
        }

        @Override
        public void onAdClick() {
            log("bidAdListener------onAdClick  ");
            if (callbackListener != null) {
                callbackListener.onClickAd();
            }
        }

        @Override
        public void onAdCompleted() {
            log("bidAdListener------onAdCompleted  ");
        }

        @Override
        public void onAdShowFailed(String s) {
            log("bidAdListener------onAdShowFailed  ");
            if (callbackListener != null) {
                callbackListener.onCloseAd();
            }
        }

        @Override
        public void onAdClosed() {
            log("bidAdListener------onAdClosed  ");
            setDefaultAdState();
            // The qualified `this` is needed because a plain `onAdClosed(null)` inside this
            // listener would resolve to the listener's own no-argument `onAdClosed`. Null is
            // passed because a bidding close has no splash adapter.
            DAUSplashController.this.onAdClosed(null);
            if (callbackListener != null) {
                callbackListener.onCloseAd();
            }

        }

        @Override
        public void onAdRewarded(String reward) {
            log("bidAdListener------onAdRewarded reward : " + reward);
        }
    };

    public void remove() {
        // The showing adapter is finished before the references are dropped; afterwards
        // `newDAUAdsdapter` would pass a null container and context to new adapters.
        close();

        if (container != null) {
            container = null;
        }

        if (callbackListener != null) {
            callbackListener = null;
        }

        if (ctx != null) {
            ctx = null;
        }
    }

}
