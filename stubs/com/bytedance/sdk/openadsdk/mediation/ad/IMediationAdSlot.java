package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Map;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's request settings (not TT's code), which the
 * app implements and hands over in the AdSlot. The stand-in reads only
 * getMediationNativeToBannerListener(): when it gives a listener, express banners are built from a
 * native ad through it.
 */
public interface IMediationAdSlot {
    Map<String, Object> getExtraObject();

    boolean isMuted();

    int getRewardAmount();

    String getRewardName();

    boolean isUseSurfaceView();

    float getVolume();

    boolean isSplashShakeButton();

    boolean isSplashPreLoad();

    boolean isAllowShowCloseBtn();

    String getScenarioId();

    float getShakeViewWidth();

    float getShakeViewHeight();

    String getWxAppId();

    MediationSplashRequestInfo getMediationSplashRequestInfo();

    MediationNativeToBannerListener getMediationNativeToBannerListener();

    boolean isBidNotify();
}
