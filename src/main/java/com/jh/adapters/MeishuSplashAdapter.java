/*
 * Loads a Meishu splash ad into the host's root view and relays SDK events to the DAU splash
 * adapter's notify callbacks. startRequestAd splits the configured ids into an app ID and a code
 * slot ID, sets up the SDK once through MeishuSdkManager, then starts a SplashAdLoader with the
 * shared listener. The SDK places the ad in rootView itself, so startShowAd only logs. The
 * listener drops present, time-over, loaded, closed and ready events once the request has timed
 * out or the Activity is gone, and isShowed limits the show notification to one per request.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;
import com.meishu.sdk.core.ad.splash.ISplashAd;
import com.meishu.sdk.core.ad.splash.SplashAdListener;
import com.meishu.sdk.core.ad.splash.SplashAdLoader;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;

public class MeishuSplashAdapter extends DAUSplashAdapter {
    public static final int ADPLAT_ID = 856;//adapter的id
    /**
     * Set just before loadAd so that onAdLoaded and onAdReady can log the elapsed milliseconds.
     */
    private long loadTime = 0;
    private boolean isShowed = false; // 是否已经展示
    private SplashAdListener listener = new SplashAdListener() {
        @Override
        public void onAdPresent(ISplashAd ad) {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onAdPresent");

        }

        @Override
        public void onAdSkip(ISplashAd ad) {
            log("onAdSkip");
        }

        @Override
        public void onAdTimeOver(ISplashAd ad) {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onAdTimeOver");
        }

        @Override
        public void onAdLoaded(ISplashAd ad) {
            log("onAdLoaded time:"+(System.currentTimeMillis()-loadTime));
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        // This callback has no timeout or Activity guard; a second exposure within the same
        // request is ignored because isShowed is already true.
        @Override
        public void onAdExposure() {
            log("onAdExposure");
            if (!isShowed){
                isShowed = true;
                notifyShowAd();
            }
        }

        @Override
        public void onAdClosed() {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onAdClosed");
            notifyCloseAd();
        }

        // Load errors are reported as a request failure with an empty message.
        @Override
        public void onAdError() {
            log("onAdError ");
            notifyRequestAdFail("");
        }

        @Override
        public void onAdPlatformError(AdPlatformError error) {

        }

        @Override
        public void onAdTick(long ms) {

        }

        // The click listener is attached only here, so clicks are reported only for ads that
        // reached onAdReady while the request was still live.
        @Override
        public void onAdReady(ISplashAd ad) {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onAdReady time:"+(System.currentTimeMillis()-loadTime));
            ad.setInteractionListener(new InteractionListener() {
                @Override
                public void onAdClicked() {
                    log("onAdClicked ");
                    notifyClickAd();
                }
            });
        }

        // A render failure is reported as a show error carrying the SDK's code and message, not as
        // a request failure.
        @Override
        public void onAdRenderFail(String message, int code) {
            log("onAdRenderFail "+ message+" " +code);
            notifyShowAdError(code, message);
        }
    };

    public MeishuSplashAdapter(ViewGroup viewGroup, Context context, DAUSplashConfig splashConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener coreListener) {
        super(viewGroup, context, splashConfig, adPlatConfig, coreListener);

    }

    @Override
    public boolean startRequestAd() {
        // Reset on each request so the new ad can report its own show once.
        isShowed = false;
        // adIdVals must read "appId,codeId": "123,456" gives app ID "123" and code slot "456".
        // Entries after the second are ignored, and fewer than two fail the request at once.
        String [] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length <2){
            return false;
        }
        String appId = adIds[0];
        String mCodeId = adIds[1];//代码位ID

        log("广告开始 appid : "+appId+" pid : "+ mCodeId);
        // ctx is cast to Activity here and in the loader, so the adapter needs an Activity
        // context.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mCodeId) || ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }

        //初始化
        MeishuSdkManager.getInstance().initSdk(ctx, appId);
        // Exceptions from building or starting the loader are reported through
        // notifyRequestAdFail, yet the method still returns true; false comes only from the checks
        // above.
        try {
            loadTime = System.currentTimeMillis();
            SplashAdLoader splashAdLoader = new SplashAdLoader((Activity)ctx,rootView, mCodeId, listener, 3000);
            splashAdLoader.hideSkipBtn(false);
            splashAdLoader.setAdSize(1080, 1920);
            splashAdLoader.loadAd();
        }catch (Exception e){
            e.printStackTrace();
            log("startRequestAd  e :"+e.getMessage());
            notifyRequestAdFail("startRequestAd  e :"+e.getMessage());
        }

        return true;
    }

    @Override
    public void startShowAd() {
        // The Meishu SDK shows its splash in rootView by itself once it is loaded.
        log("startShowAd");
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");

    }

    /**
     * The tag is prefixed with the platform id from the config, and output goes through
     * DAULogger's debug-only logging.
     */
    private void log(String message){
        String tag = adPlatConfig.platId + "------Meishu Splash ";
        DAULogger.LogDByDebug(tag+message);
    }

    @Override
    public int getCostomSkipOutTime() {
        return 5000;
    }

    @Override
    public void requestTimeOut() {

    }
}
