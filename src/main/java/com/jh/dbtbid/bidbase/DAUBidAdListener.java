package com.jh.dbtbid.bidbase;

/**
 * What the server-side bidder of a slot tells its controller.
 */
public interface DAUBidAdListener {
    void onAdBidAuction();

    void onAdBidPrice(int platformId);

    void onAdRequest();

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdShow(String adInfo);

    void onAdClick();

    void onAdCompleted();

    void onAdShowFailed(String message);

    void onAdClosed();

    void onAdRewarded(String reward);
}
