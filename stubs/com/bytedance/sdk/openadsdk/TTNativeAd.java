package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's native ad type (not TT's code): the ad's interaction
 * listener, told of the show and of clicks on the registered views. TTFeedAd is the ad.
 */
public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
