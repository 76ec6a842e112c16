/*
 * Keeps one shared GDTAdApp that starts GDTAdSdk a single time, from either a platform config or a
 * bidding config whose id is in a fixed set, using the first comma-separated field of adIdVals as
 * the app id. realInitSdk sets the personalization state before GDTAdSdk.init, marks the singleton
 * initialized, and registers a permission callback that runs init again with the same app id.
 * showGDTVSplashWindow takes the SplashAD held by GDTSplashZoomOutManager, animates it into a
 * small window over the given activity, and removes that window after its close delay.
 */
package com.jh.adapters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.PermissionRequestHelper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class GDTAdApp extends DAUAdsApp {

    /**
     * Created lazily by getInstance with a double check under the class lock.
     */
    static GDTAdApp instance;

    public static GDTAdApp getInstance() {
        if (null == instance) {
            synchronized (GDTAdApp.class) {
                if (null == instance) {
                    instance = new GDTAdApp();
                }
            }
        }
        return instance;
    }

    /**
     * Set on the singleton by realInitSdk; initSDK reads it on this object, which is the same one
     * only when reached through getInstance.
     */
    private boolean isInit = false;
    /**
     * Bound to the main looper so the delayed window removal touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static String TAG = "GDTAdApp";
    @Override
    public void initAppPlatID(Application app, DAUAdPlatDistribConfig adPlatConfig) {
        // Once initialized, later configs are ignored even if they carry a different app id.
        if (getInstance().isInit) {
            return;
        }
        if (adPlatConfig.platId == 101 || adPlatConfig.platId == 103 || adPlatConfig.platId == 667
                || adPlatConfig.platId == 679 || adPlatConfig.platId == 704 || adPlatConfig.platId == 749
                || adPlatConfig.platId == 769
                || adPlatConfig.platId == 770
                || adPlatConfig.platId == 771) {
            // Only the first comma-separated value is used: "123,456" gives "123".
            String gDTAdAppId = adPlatConfig.adIdVals.split(",")[0];
            DAULogger.LogDByDebug(TAG + " initApp appid : " + gDTAdAppId);
            realInitSdk(app, gDTAdAppId);
        }
    }
    @Override
    public void initBidAppPlatID(Context app, DAUBiddingConfig dauBiddingConfig) {
        if (getInstance().isInit) {
            return;
        }
        if (dauBiddingConfig.platformId == 788 || dauBiddingConfig.platformId == 791 || dauBiddingConfig.platformId== 181
                || dauBiddingConfig.platformId== 156 || dauBiddingConfig.platformId== 155) {
            String gDTAdAppId = dauBiddingConfig.adIdVals.split(",")[0];
            DAULogger.LogDByDebug(TAG + " initBidAppPlatID appid : " + gDTAdAppId);
            realInitSdk(app, gDTAdAppId);
        }
    }

    public void initSDK(Context context, String appid) {
        DAULogger.LogDByDebug(TAG + " initSDK isInit : " + isInit);
        if (!isInit){
            DAULogger.LogDByDebug(TAG + " initSDK appid : " + appid);
            realInitSdk(context, appid);
        }
    }

    private void realInitSdk(Context context, final String appid) {
        boolean isOpenPersonalized = AdsUtil.getInstance().getOpenPersonalized();
        // Inverts the flag: personalization on maps to 0, off to 1.
        int personalizedState = isOpenPersonalized ? 0 : 1;
        DAULogger.LogD("GDT 设置 个性化广告状态 （0：开启，1：关闭）：" + personalizedState);
        GlobalSetting.setPersonalizedState(personalizedState);
        GDTAdSdk.init(context, appid);
        // Marked on the singleton, so both config entry points return early for every later
        // config.
        getInstance().isInit = true;

        PermissionRequestHelper.getInstance().addPermReqListener(new PermissionRequestHelper.
                PermissionReqListener() {
            @Override
            public void onPermissionReqCallBack() {
                // An empty app id skips the repeat init; otherwise init runs again with the same
                // context and app id each time the callback fires.
                if(TextUtils.isEmpty(appid)) return;
                DAULogger.LogDByDebug("onPermissionRequestCallBack initGDTsdk : " + appid);
                GDTAdSdk.init(context, appid);
            }
        });
    }

    public VideoOption getVideoOption(){
        // Builds a new VideoOption on each call, with autoplay muted.
        return new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build();
    }

    /**
     * 展示开屏广告展示小窗口
     */
    public void showGDTVSplashWindow(Context context) {
        DAULogger.LogDByDebug("GDT VSplash  addZoomOutWindow");
        GDTSplashZoomOutManager GDTzoomOutManager = GDTSplashZoomOutManager.getInstance();
        // Null when no SplashAD was kept by an earlier screen, in which case no window is shown.
        final SplashAD GDTzoomAd = GDTzoomOutManager.getSplashAD();
        if (GDTzoomAd != null) {
            // The cast throws ClassCastException unless the context is an Activity.
            Activity activity = (Activity)context;
            GDTzoomOutManager.startZoomOut((ViewGroup) activity.getWindow().getDecorView(),
                    (ViewGroup) activity.findViewById(android.R.id.content), new GDTSplashZoomOutManager.AnimationCallBack() {
                        @Override
                        public void animationStart(int animationTime) {
                            DAULogger.LogDByDebug("GDT VSplash  animationStart");
                        }

                        @Override
                        public void animationEnd() {
                            DAULogger.LogDByDebug("GDT VSplash  animationEnd");
                            // Tells the SplashAD its zoom-out animation is done before the close
                            // timer is set.
                            GDTzoomAd.zoomOutAnimationFinish();
                            final ViewGroup container = GDTzoomOutManager.getZoomViewContainer();
                            int timeNumber = GDTzoomOutManager.getTimeNumberClose();
                            DAULogger.LogDByDebug("GDT VSplash  zoomViewContainer closeTime: " + timeNumber);
                            // A close time of 0 or less leaves the small window on screen;
                            // otherwise it is removed that many seconds later, e.g. 5 gives a 5000
                            // ms delay.
                            if(timeNumber > 0){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DAULogger.LogDByDebug("GDT VSplash remove ZoomViewContainer");
                                        // The container or its parent may already be gone by the
                                        // time this runs, so each is checked before removal.
                                        if(null != container){
                                            ViewGroup parent = (ViewGroup) container.getParent();
                                            if(null != parent){
                                                parent.removeView(container);
                                            }
                                        }
                                    }
                                },timeNumber * 1000);
                            }
                        }
                    });
        } else {
            DAULogger.LogDByDebug("GDT VSplash  V开屏广告对象在上一个页面没有保存，不展示小窗口");
        }
    }

}
