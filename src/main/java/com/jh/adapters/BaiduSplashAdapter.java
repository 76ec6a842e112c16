/*
 * Loads and shows a Baidu splash ad for the mediation framework. startRequestAd parses
 * "appId,positionId" and then, on the UI thread, initialises the shared SDK if needed and creates
 * and loads a SplashAd bound to mSplashInteractionListener. A successful load is reported only
 * when the ad is cached; onADLoaded itself just logs. startShowAd displays the cached ad in
 * rootView. Presentation, click, dismissal and landing-page close events are forwarded to the
 * framework. onFinishClearCache destroys the ad on the UI thread and clears ctx.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

public class BaiduSplashAdapter extends DAUSplashAdapter {

    public static final int ADPLAT_ID = 112;//自定义id
    private static String TAG = "------Baidu Splash ";

    private SplashAd mSplashAd;


    public BaiduSplashAdapter(ViewGroup viewGroup, Context context, DAUSplashConfig splashConfig, DAUAdPlatDistribConfig adPlatDistribConfig, DAUSplashCoreListener adPlatImpl) {
        super(viewGroup, context, splashConfig, adPlatDistribConfig, adPlatImpl);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("广告开始");
        // adIdVals holds "appId,positionId"; for example "123,456" gives appid "123" and pid
        // "456", and fewer than two entries returns false.
        String[] adconfig = adPlatConfig.adIdVals.split(",");
        if (adconfig.length < 2) {
            return false;
        }
        //app ID
        String appid = adconfig[0];
        //广告位ID
        String pid = adconfig[1];
        log("appid : " + appid);
        log("pid : " + pid);

        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid)) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!BaiduSdkManager.getInstance().isSdkInit()) {
                        BaiduSdkManager.getInstance().initSDK(ctx, appid);
                    }
                    loadSplash(pid);
                }
            });

            return true;
        }
        return false;
    }

    private void loadSplash(String pid) {
        log("loadSplash ");
        // The ad is bound to the listener instance that is current when loadSplash runs.
        mSplashAd = new SplashAd(ctx, pid, mSplashInteractionListener);
        mSplashAd.load();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad is shown only once it is ready and there is a container to hold it.
                if (mSplashAd.isReady() && rootView != null) {
                    mSplashAd.show(rootView);
                }
            }
        });
    }

    private boolean isReady() {
        return mSplashAd != null && mSplashAd.isReady();
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache  ");
        // The listener field is cleared before the destroy is posted. ctx is cleared right after
        // posting, which is possible because the posted task touches only mSplashAd.
        mSplashInteractionListener = null;
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSplashAd != null) {
                        mSplashAd.destroy();
                    }
                }
            });
            ctx = null;
        }
    }

    SplashInteractionListener mSplashInteractionListener = new SplashInteractionListener() {

        @Override
        public void onAdFailed(String reason) {
            // Load-result callbacks return early after a timeout or while the activity is
            // finishing, so nothing is reported late.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = " paramString : " + reason;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdPresent() {
            log("onAdPresent ");
            notifyShowAd();
        }

        @Override
        public void onAdDismissed() {
            log( " onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onADLoaded() {
            log ( " onADLoaded ");
        }


        @Override
        public void onAdClick() {
            log( " onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdCacheSuccess() {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log( "onAdCacheSuccess ");
            // A cached ad counts as a successful request, which makes startShowAd able to display
            // it.
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdCacheFailed() {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log( " onAdCacheFailed ");
            notifyRequestAdFail("onAdCacheFailed");
        }

        @Override
        public void onLpClosed() {
            log( " onLpClosed");
            // Both closing the landing page and dismissing the splash report a close.
            notifyCloseAd();
        }
    };

    @Override
    public void requestTimeOut() {
        // Only logs here; the listener's isTimeOut checks are what drop results that arrive late.
        log(" requestTimeOut");
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
