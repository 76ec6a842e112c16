package com.jh.controllers;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Controller for the banner slot. show() loads the zone's waterfall and C2S bidders and, once the
 * round and the bids are complete, shows the chosen banner in the container. A shown banner is
 * refreshed after its refresh time: it is taken down and a new round picks the next one.
 */
public class DAUBannerController extends DAUGroupController implements DAUBannerCoreListener {
    private final String TAG = "DAUBannerController";

    Context ctx;

    ViewGroup container;

    /** The slot wants a banner and shows the next one that is chosen. */
    private boolean mWaitShow = false;

    public DAUBannerController(ViewGroup container, DAUBannerConfig config, Context ctx) {
        this.config = config;
        this.ctx = ctx;
        this.container = container;
        AdType = "banner";
        config.AdType = AdType;
        adapters = DAUAdzManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
        // Banners have no S2S bidder in this build, so no bid listener.
        initBid(ctx, null);
    }

    public void show() {
        mWaitShow = true;
        renewAdapters();
        load();
        showBanner();
    }

    /**
     * A banner adapter ends with its ad, so the ones neither loading nor holding a loaded ad are
     * dropped here and load() makes them anew.
     */
    private void renewAdapters() {
        for (Map<Integer, DAUAdsAdapter> platAdapters : List.of(mPlatIdAdapters, mOutPlatIdAdapters, mC2SAdapters)) {
            platAdapters.values().removeIf(adapter -> {
                if (adapter.getStateRequest() || adapter.getStateSuccess()) {
                    return false;
                }
                adapter.stopLoad();
                return true;
            });
        }
    }

    /**
     * Shows the chosen banner once the slot waits for one and both the waterfall round and the C2S
     * bids are complete.
     */
    private void showBanner() {
        if (!mWaitShow || !isCompleteRequest || !isCompleteC2SRequest() || !isLoaded()) {
            return;
        }
        mWaitShow = false;
        super.show(new DAUGroupController.DAUAdListener() {
            @Override
            public void onAdSuccessShow() {
                log("onAdSuccessShow " + getShowAdapter().getAdPlatId());
            }

            @Override
            public void onAdFailedToShow(String message) {
                log("onAdFailedToShow " + message);
            }
        });
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            log("refresh");
            takeDown();
            show();
        }
    };

    private void takeDown() {
        DAUAdsAdapter shown = getShowAdapter();
        if (shown != null) {
            shown.finish();
            onAdClosed(shown);
            setDefaultAdState();
        }
    }

    @Override
    public void close() {
        mWaitShow = false;
        mHandler.removeCallbacks(refreshRunnable);
        takeDown();
    }

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config) {
        DAUBannerAdapter adapter = null;
        try {
            Constructor<?> constructor = adapterClass.getConstructor(ViewGroup.class, Context.class, DAUBannerConfig.class,
                    DAUAdPlatDistribConfig.class, DAUBannerCoreListener.class);
            adapter = (DAUBannerAdapter) constructor.newInstance(container, ctx, this.config, config, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    @Override
    public void onReceiveAdSuccess(DAUBannerAdapter adapter) {
        log("onReceiveAdSuccess " + adapter.getAdPlatId());
        super.onAdLoaded(adapter);
        showBanner();
    }

    @Override
    public void onReceiveAdFailed(DAUBannerAdapter adapter, String error) {
        log("onReceiveAdFailed " + adapter.getAdPlatId() + " " + error);
        super.onAdFailedToLoad(adapter, error);
        super.checkRequestComplete();
        showBanner();
    }

    @Override
    public void onShowAd(DAUBannerAdapter adapter) {
        log("onShowAd " + adapter.getAdPlatId() + " refresh in " + adapter.getBannerRefreshTime());
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.postDelayed(refreshRunnable, adapter.getBannerRefreshTime());
    }

    @Override
    public void onClickAd(DAUBannerAdapter adapter) {
        log("onClickAd " + adapter.getAdPlatId());
        reportPlatformClick();
    }

    @Override
    public void onCloseAd(DAUBannerAdapter adapter) {
        log("onCloseAd " + adapter.getAdPlatId());
        super.onAdClosed(adapter);
        // The next banner is picked from what is loaded then, not by the last comparison.
        setDefaultAdState();
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }
}
