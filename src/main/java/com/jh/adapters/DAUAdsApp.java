package com.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBiddingConfig;

/**
 * A network SDK's start: at app start DAUAdzManager hands it every configured platform and every
 * bidding platform, and it starts its SDK for the ones that are its own.
 */
public abstract class DAUAdsApp {
    public abstract void initAppPlatID(Application app, DAUAdPlatDistribConfig adPlatConfig);

    public abstract void initBidAppPlatID(Context app, DAUBiddingConfig biddingConfig);
}
