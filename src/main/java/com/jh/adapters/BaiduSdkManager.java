/*
 * Keeps the Baidu SDK's initialisation state in one lazily created, process-wide instance that
 * both adapters use. initSDK first sets the personalised-ads limit and the device-ID read
 * permission, then builds a BDAdConfig whose listener updates the flags asynchronously.
 * mInitializing blocks a second start while one is pending, and mSdkInit becomes true only on
 * success. A failure clears both flags, so a later call can try again.
 */
package com.jh.adapters;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;

public class BaiduSdkManager {
    private String TAG = BaiduSdkManager.class.getSimpleName();
    /**
     * Set when initSDK starts and cleared by either init callback.
     */
    private volatile boolean mInitializing;
    private volatile static BaiduSdkManager instance;
    private boolean mSdkInit;

    /**
     * Double-checked locking on the volatile instance means only one manager is created, even when
     * several threads call this first.
     */
    public static BaiduSdkManager getInstance() {
        if (instance == null) {
            synchronized (BaiduSdkManager.class) {
                if (instance == null) {
                    instance = new BaiduSdkManager();
                }
            }
        }
        return instance;
    }


    private BaiduSdkManager() {
    }


    public boolean isSdkInit() {
        return mSdkInit;
    }

    public void initSDK(Context context, String appid) {
        if (!mInitializing) {
            mInitializing = true;
            DAULogger.LogD("baidu 个性化广告状态 1：" + MobadsPermissionSettings.getLimitPersonalAdsStatus());
            // Personalised ads are limited whenever AdsUtil reports that the user has not opened
            // personalisation.
            MobadsPermissionSettings.setLimitPersonalAds(!AdsUtil.getInstance().getOpenPersonalized());
            DAULogger.LogD("baidu 个性化广告状态 2：" + MobadsPermissionSettings.getLimitPersonalAdsStatus());
            BDAdConfig adConfig = getBDAdConfig(appid, context);
            adConfig.init();
            setPermission();
        } else {
            log(  "Baidu SDK is initializing");
        }
    }

    private BDAdConfig getBDAdConfig(String appid, Context context) {
        return new BDAdConfig
                .Builder()
                .setAppsid(appid)
                .setDebug(false)
                .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        mSdkInit = true;
                        mInitializing = false;
                        log( "success ,SDK初始化成功");
                    }

                    @Override
                    public void fail() {
                        // Clearing both flags lets the next initSDK call start over.
                        mSdkInit = false;
                        mInitializing = false;
                        log( "fail ,SDK初始化失败");
                    }
                }).build(context);

    }

    private void setPermission() {
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
    }

    private void log(String msg) {
        DAULogger.LogDByDebug( TAG + "-" + msg);
    }

}
