/*
 * Keeps one process-wide manager that sets up the Meishu ad SDK once, using an app ID the caller
 * passes in. The first initSdk call marks the manager as set up. It then builds an MSAdConfig
 * whose custom controller returns false to every device-data query it overrides and hands that
 * config to AdSdk.init. Later calls return at once, whatever app ID they carry, and isInit lets
 * other adapter code read the flag.
 */
package com.jh.adapters;

import android.content.Context;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;

public class MeishuSdkManager {
    /**
     * volatile so that a flag set on one thread is seen by readers on other threads.
     */
    private volatile boolean isInit = false;
    private static MeishuSdkManager instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the class lock stops two threads that both saw null from each
     * building a manager.
     */
    public static MeishuSdkManager getInstance() {
        if (instance == null) {
           synchronized (MeishuSdkManager.class){
               if (instance == null) {
                   instance = new MeishuSdkManager();
               }
           }
        }
        return instance;
    }

    boolean isInit(){
        return this.isInit;
    }

    /**
     * Only the first app ID takes effect: initSdk(ctx, "A") followed by initSdk(ctx, "B")
     * configures the SDK with "A", and the second call returns at the isInit check.
     */
    void initSdk(Context context, String appId){
        if (this.isInit) {
            return;
        }
        // The flag is set before the config is built and AdSdk.init runs, so any call that arrives
        // after this point skips setup even while the first call is still inside init.
        this.isInit = true;
        MSAdConfig config = new MSAdConfig.Builder()
                // AppId非包名
                .appId(appId)
                .isTest(false)
                .enableDebug(true)
                .downloadConfirm(1)
                .customController(new MSAdConfig.CustomController() {

                    // Each override in this controller answers false, so the SDK is told it may
                    // not use any of the device data these methods cover.
                    @Override
                    public boolean alist() {
                        return false;
                    }
                    @Override
                    public boolean isCanUseLocation() {
                        // 是否可以是使用定位功能
                        return false;
                    }
                    @Override
                    public boolean isCanUsePhoneState() {
                        // 是否可以是使用手机状态
                        return false;
                    }
                    @Override
                    public boolean isCanUseWifiState() {
                        // 是否可以是使用WiFI
                        return false;
                    }
                    @Override
                    public boolean canUseMacAddress() {
                        // 是否可以是使用Mac地址
                        return false;
                    }
                    @Override
                    public boolean canUseNetworkState() {
                        // 是否可以是使用网络状态
                        return false;
                    }
                    @Override
                    public boolean isCanUseWriteExternal() {
                        // 是否可以是使用外部存储写入的权限
                        return false;
                    }
                    @Override
                    public boolean canUseStoragePermission() {
                        // 是否可以使用存储权限
                        return false;
                    }
                    @Override
                    public boolean canReadInstalledPackages() {
                        // 是否可以读取已安装应用列表
                        return false;
                    }
                    @Override
                    public boolean isCsjUsePhoneState() {
                        // 是否可以是使用穿山甲-手机状态
                        return false;
                    }
                }).build();

        // The context goes straight through; the splash adapter passes its Activity here.
        AdSdk.init(context, config);
    }

}
