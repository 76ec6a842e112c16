/*
 * Initialises KsAdSDK and keeps the result in a lazily created singleton. initAppPlatID handles a
 * fixed set of platform ids, takes the app id before the first comma of adIdVals, and initialises
 * only in the app's main process. realInit also registers a permission-result listener that runs
 * the init again. initBidAppPlatID covers the bidding platform ids and calls realInitSdk directly,
 * and initSDK starts the realInit path on demand. realInitSdk stores the return value of
 * KsAdSDK.init in isInit, which the three entry points check before doing any work.
 */
package com.jh.adapters;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.PermissionRequestHelper;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DevicesUtils;

public class KSAdApp extends DAUAdsApp {
    private static String TAG = "KSAdApp";
    static KSAdApp instance;
    private int mNoSpaceFailCount = 0;
    private int mFailCount = 0;
    private boolean isInit = false;
    private static int VERSION_CODES_Q = 29;
    public KsSplashScreenAd mKsSplashScreenAd = null;
    private String oaid = "";
    /**
     * Creates the instance on the first call and returns the same one afterwards. isInit and oaid
     * are read and written through it, so every entry point shares them.
     */
    public static KSAdApp getInstance() {
        if (instance == null) {
            synchronized (KSAdApp.class) {
                if (instance == null) {
                    instance = new KSAdApp();
                }
            }
        }
        return instance;
    }


    @Override
    public void initAppPlatID(Application application, DAUAdPlatDistribConfig distribAdApp) {
        if (getInstance().isInit) {
            return;
        }
        if (distribAdApp.platId == 711 ||
                distribAdApp.platId == 719 ||
                distribAdApp.platId == 720 ||
                distribAdApp.platId == 751 ||
                distribAdApp.platId == 772 ||
                distribAdApp.platId == 773 ||
                distribAdApp.platId == 774) {
            String[] sp = distribAdApp.adIdVals.split(",");
            String appId = sp[0];
            DAULogger.LogDByDebug(TAG + " initApp appid : " + appId);
            // The process name must equal the package name, so the app's other processes skip init
            // here. If the pid is not found, the name is empty and init is skipped as well.
            String processName = getCurrentProcessName(application);
            if(processName.equals(UserAppHelper.getAppPkgName(application))){
                realInit(application, appId);
            }
        }
    }

    public void initSDK(Context activity, String appid){
        DAULogger.LogDByDebug(TAG + " initSDK isInit : " + isInit);
        // Once isInit is true this does nothing; otherwise it also registers a new permission
        // listener through realInit.
        if (!isInit) {
            DAULogger.LogDByDebug(TAG + " initSDK appid : " + appid);
            realInit(activity, appid);
        }
    }

    @Override
    public void initBidAppPlatID(Context act, DAUBiddingConfig biddingConfig) {
        if (isInit) {
            return;
        }
        if (biddingConfig.platformId == 834 ||
                biddingConfig.platformId == 835 ||
                biddingConfig.platformId == 147 ||
                biddingConfig.platformId == 148||
                biddingConfig.platformId == 179) {
            String[] sp = biddingConfig.adIdVals.split(",");
            String appId = sp[0];
            DAULogger.LogDByDebug(TAG + " initBidAppPlatID appid : " + appId);
            realInitSdk(act, appId);
        }
    }

    private void realInit(final Context activity, final String appid) {
        realInitSdk(activity, appid);

        // Each registration makes a later permission result initialise the SDK again with the same
        // app id, whatever isInit holds then; an empty app id is skipped.
        PermissionRequestHelper.getInstance().addPermReqListener(new PermissionRequestHelper.PermissionReqListener() {
            @Override
            public void onPermissionReqCallBack() {
                if (TextUtils.isEmpty(appid))
                    return;
                DAULogger.LogDByDebug("onPermissionRequestCallBack initKSsdk : " + appid);
                realInitSdk(activity, appid);
            }
        });
    }

    private void realInitSdk(Context activity, String appid) {
        DAULogger.LogD("KS 设置 个性化广告状态 Status");
        KsAdSDK.setPersonalRecommend(AdsUtil.getInstance().getOpenPersonalized());
        // isInit takes the return value of init, so a failed init leaves it false and a later
        // entry point tries again.
        getInstance().isInit = KsAdSDK.init(activity, new SdkConfig.Builder()
                .appId(appid)
                .showNotification(true) // 是否在通知栏显示下载
                .debug(false)
                .customController(new KsCustomController() {
                    // The custom controller refuses location, MAC address, network state, storage,
                    // phone state and installed-package access, and allows only the OAID.
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canUseNetworkState() {
                        return false;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    @Override
                    public String getOaid() {
                        // The OAID is fetched from DevicesUtils and cached on the singleton; while
                        // the cached value is empty, each call asks again.
                        if (TextUtils.isEmpty(getInstance().oaid)) {
                            getInstance().oaid = DevicesUtils.getOAID();
                        }
                        DAULogger.LogDByDebug(TAG + " ks get oaId  : " + getInstance().oaid );
                        return getInstance().oaid;
                    }

                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }
                })
                .build());
    }

    private String getCurrentProcessName(Application application){
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager    = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for this pid and returns its name, or an empty string when
        // no entry matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
        {
            if (pid == process.pid)
            {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }
}
