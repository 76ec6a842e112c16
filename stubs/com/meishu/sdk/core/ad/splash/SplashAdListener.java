package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.AdPlatformError;

/**
 * Stand-in of the Meishu SDK's splash listener (not Meishu's code): the callbacks the project uses.
 */
public interface SplashAdListener {
    void onAdPresent(ISplashAd ad);

    void onAdSkip(ISplashAd ad);

    void onAdTimeOver(ISplashAd ad);

    void onAdLoaded(ISplashAd ad);

    void onAdExposure();

    void onAdClosed();

    void onAdError();

    void onAdPlatformError(AdPlatformError error);

    void onAdTick(long ms);

    void onAdReady(ISplashAd ad);

    void onAdRenderFail(String message, int code);
}
