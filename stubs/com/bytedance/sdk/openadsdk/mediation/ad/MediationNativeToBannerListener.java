package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's native-to-banner listener (not TT's code):
 * the app builds the banner view of a native ad; the express ad renders that view.
 */
public interface MediationNativeToBannerListener {
    View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo info);
}
