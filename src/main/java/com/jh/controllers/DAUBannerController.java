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
 * Controller for the banner slot. show() starts a round over the zone's waterfall and C2S bidders
 * in the container: a waterfall banner shows itself there once loaded, and a C2S bidder that beats
 * the waterfall is shown in its place. A shown banner is refreshed after its refresh time by a new
 * round with new adapters.
 */
public class DAUBannerController extends DAUGroupController implements DAUBannerCoreListener {
    private final String TAG = "DAUBannerController";

    Context ctx;

    ViewGroup container;

    /** The banner on screen, or null. */
    private DAUAdsAdapter mShownBanner;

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
        renewAdapters();
        load();
    }

    /**
     * A banner adapter ends with its ad, so every round starts with new adapters: the old ones are
     * finished and load() makes them anew.
     */
    private void renewAdapters() {
        for (Map<Integer, DAUAdsAdapter> platAdapters : List.of(mPlatIdAdapters, mOutPlatIdAdapters, mC2SAdapters)) {
            for (DAUAdsAdapter adapter : platAdapters.values()) {
                adapter.finish();
            }
            platAdapters.clear();
        }
        mLoadAdapters.clear();
        mBidLoadAdapters.clear();
        mShowAdapter = null;
        mShownBanner = null;
        setDefaultAdState();
    }

    /**
     * Shows the C2S bidder once the comparison of the round picked it.
     */
    private void showBidWinner() {
        if (AdState != STATE_C2S_BIDDING_WIN || mBidLoadAdapters.isEmpty()) {
            return;
        }
        super.show(new DAUGroupController.DAUAdListener() {
            @Override
            public void onAdSuccessShow() {
                log("onAdSuccessShow " + mShowAdapter.getAdPlatId());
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
            show();
        }
    };

    @Override
    public void close() {
        mHandler.removeCallbacks(refreshRunnable);
        renewAdapters();
    }

    /**
     * The banner on screen: a waterfall banner that showed itself, or the C2S bidder shown.
     */
    @Override
    public DAUAdsAdapter getShowAdapter() {
        return mShownBanner;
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
        showBidWinner();
    }

    @Override
    public void onReceiveAdFailed(DAUBannerAdapter adapter, String error) {
        log("onReceiveAdFailed " + adapter.getAdPlatId() + " " + error);
        super.onAdFailedToLoad(adapter, error);
        super.checkRequestComplete();
        showBidWinner();
    }

    @Override
    public void onShowAd(DAUBannerAdapter adapter) {
        log("onShowAd " + adapter.getAdPlatId() + " refresh in " + adapter.getBannerRefreshTime());
        if (mShownBanner != null && mShownBanner != adapter) {
            // The bidder took the place of a waterfall banner that showed itself.
            mShownBanner.finish();
        }
        mShownBanner = adapter;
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
        mShownBanner = null;
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }
}
