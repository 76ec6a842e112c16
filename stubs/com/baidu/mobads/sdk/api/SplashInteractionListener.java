package com.baidu.mobads.sdk.api;

/**
 * Stand-in of the Baidu SDK's splash listener (not Baidu's code): the callbacks the project uses.
 */
public interface SplashInteractionListener {
    void onAdFailed(String reason);

    void onAdPresent();

    void onAdDismissed();

    void onADLoaded();

    void onAdClick();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onLpClosed();
}
