package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.InteractionListener;

/**
 * Stand-in of the Meishu SDK's splash ad (not Meishu's code).
 */
public interface ISplashAd {
    void setInteractionListener(InteractionListener listener);
}
