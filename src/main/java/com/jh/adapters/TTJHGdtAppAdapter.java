/*
 * Initialises GDTAdSdk as a custom network for the mediation layer. On a pool thread,
 * initializeADN maps the personalization flag (on gives 0, off gives 1), applies it through
 * GlobalSetting, initialises the SDK with the configured app id, then reports success.
 */
package com.jh.adapters;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;

import java.util.Map;

/**
 * 优量汇SDK init
 */

public class TTJHGdtAppAdapter extends MediationCustomInitLoader {

    @Override
    public void initializeADN(final Context context, MediationCustomInitConfig gmCustomConfig, Map<String, Object> map) {

        log(" 初始化" + gmCustomConfig.getAppId());

        TTJHUtilsThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean isPersonalized = AdsUtil.getInstance().getOpenPersonalized();
                int personalized = 0;
                if (!isPersonalized) {
                    personalized = 1;
                }
                DAULogger.LogD("TTJHGdtAppAdapter GDT 设置 个性化广告状态（0：开启，1：关闭）：" + personalized);
                GlobalSetting.setPersonalizedState(personalized);
                GDTAdSdk.init(context, gmCustomConfig.getAppId());
                callInitSuccess();
            }
        });

    }


    /**
     * Reports the integration version of the SDK.
     */
    @Override
    public String getNetworkSdkVersion() {

        return SDKStatus.getIntegrationSDKVersion();
    }

    private void log(String content) {
        DAULogger.LogDByDebug("------gdt Custom App" + content);
    }
}
