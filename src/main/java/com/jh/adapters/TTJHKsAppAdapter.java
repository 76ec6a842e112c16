/*
 * Sets up the Ks ad SDK when the mediation framework initializes this custom network. The
 * personalized-recommendation flag comes from the app's ad settings, and the SDK is then started
 * with the mediation app id and a custom controller that supplies a cached OAID. Success is
 * signalled as soon as init returns, and the SDK version is reported back to the mediation layer.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.weltaria.common.utils.DevicesUtils;

import java.util.Map;

public class TTJHKsAppAdapter extends MediationCustomInitLoader {

    /**
     * Cached OAID handed to the SDK. It stays empty until getOaid first fetches it and is then
     * reused on later calls.
     */
    private String oaid = "";

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig mediationCustomInitConfig,
                              Map<String, Object> map) {
        log(" 初始化" + mediationCustomInitConfig.getAppId());
        DAULogger.LogD("TTJHKsAppAdapter 设置 个性化广告状态 Status");
        // The preference is applied before KsAdSDK.init, so it is already in place when the SDK
        // starts.
        KsAdSDK.setPersonalRecommend(AdsUtil.getInstance().getOpenPersonalized());
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(mediationCustomInitConfig.getAppId())
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {
                    @Override
                    public boolean canUseOaid() {
                        return false;
                    }

                    @Override
                    public String getOaid() {
                        // A non-empty cached value is returned as is. An empty one triggers
                        // DevicesUtils.getOAID, and the result is stored even if empty, so an
                        // empty result is fetched again on the next call.
                        if (TextUtils.isEmpty(oaid)) {
                            oaid = DevicesUtils.getOAID();
                            return oaid;
                        } else {
                            return oaid;
                        }
                    }
                })
                .build());
        // Success is reported right after init returns, with no check of the SDK's state.
        callInitSuccess();
    }

    /**
     * 获取SDK版本
     *
     * @return 当前adapter对应的三方SDK版本号
     */
    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    /**
     * Tags each message with a fixed prefix and writes it through the debug-only logger.
     */
    private void log(String content) {
        DAULogger.LogDByDebug("------KS Custom App" + content);
    }
}
